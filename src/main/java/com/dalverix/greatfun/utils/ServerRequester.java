/*
 * A single shared requester that posts form-encoded fields to the server_url string with the
 * request code appended, on a new thread for each request. sendRequest casts the context from the
 * latest getInstance call to RequestCallback, so a screen must call getInstance with itself before
 * sending. Replies are parsed as JSON: the error field and, if present, the data array, which
 * readData turns into group packs or members. Any exception becomes error 100 with the exception
 * attached, and the callback always runs on the main looper.
 */
package com.dalverix.greatfun.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalverix.greatfun.AccessActivity;
import com.dalverix.greatfun.R;
import com.dalverix.greatfun.RequestCallback;
import com.dalverix.greatfun.objects.GroupPack;
import com.dalverix.greatfun.objects.MemberInfo;
import com.dalverix.greatfun.requests.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

/**
 * Posts requests; each reply goes to the callback that was current at sending, on the main thread.
 */
public class ServerRequester {
	private static ServerRequester instance;
	private Context context;

	// The context becomes the callback of the requests sent from now on.
	public static synchronized ServerRequester getInstance(Context context) {
		// The cookie store is installed only on first use, so all later connections share it.
		if (instance == null) {
			// The server knows the member by a cookie.
			CookieHandler.setDefault(new CookieManager());
			instance = new ServerRequester();
		}
		instance.context = context;
		return instance;
	}

	public void sendRequest(final int code, final RequestParams params) {
		final RequestCallback callback = (RequestCallback) context;
		final String url = context.getString(R.string.server_url) + code;
		// Every request carries the current pack's version, written into the caller's own params
		// object.
		params.put(AccessActivity.instance.groupPack.version, "version");
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams reply = null;
				int error = 0;
				Exception failure = null;
				try {
					StringBuilder body = new StringBuilder();
					// Example: {version=3, email=a b} gives a body such as version=3&email=a+b&
					// with a trailing ampersand; the key order follows the HashMap.
					for (String key : params.keySet())
						body.append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append('&');
					URLConnection connection = new URL(url).openConnection();
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// The \A delimiter makes the Scanner return the whole response as one token.
					JSONObject json = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
					// optInt gives 0 when the reply has no error field.
					error = json.optInt("error");
					if (json.has("data"))
						reply = readData(code, json.getJSONArray("data"));
				} catch (Exception e) {
					error = 100;
					failure = e;
				}
				final RequestParams replyParams = reply;
				final int replyError = error;
				final Exception replyException = failure;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.handleResponse(code, replyParams, replyError, ServerRequester.this, replyException);
					}
				});
			}
		}).start();
	}

	// "data" holds group packs for requests 2 and 3, members for the others.
	private static RequestParams readData(int code, JSONArray data) throws Exception {
		// Each array element becomes one list item, and the list is returned under the key data.
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			if (code == 2 || code == 3) {
				GroupPack pack = new GroupPack();
				pack.version = item.getString("version");
				pack.url = item.getString("url");
				items.add(pack);
			} else {
				RequestParams fields = new RequestParams();
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					// JSON values keep their types, and MemberInfo.readFrom turns each one into
					// text through String.valueOf.
					fields.put(item.get(key), key);
				}
				MemberInfo member = new MemberInfo();
				member.readFrom(fields);
				items.add(member);
			}
		}
		RequestParams reply = new RequestParams();
		reply.put(items, "data");
		return reply;
	}
}
