package com.dalverix.greatfun.objects;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A program's pack of deals: its version, where its content is, and the deals once loaded.
 */
public class GroupPack implements Serializable {
	public String version = "0";
	public String url;
	public List<String> deals = new ArrayList<String>();
	public boolean loaded;
	public transient GroupPackListener listener;

	// One deal a line; the listener is told on the main thread.
	public void load() {
		Exception failure = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"))) {
			List<String> lines = new ArrayList<String>();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				lines.add(line);
			deals = lines;
			loaded = true;
		} catch (Exception e) {
			loaded = false;
			failure = e;
		}
		final Exception e = failure;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGroupPackLoaded(GroupPack.this, e);
			}
		});
	}
}
