// Stand-in for the analytics library, under its own obfuscated name: each call is only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class a_2 {

	public static void a() {
		Log.i("a_2", "a()");
	}

	public static void a(Context context) {
		Log.i("a_2", "a(" + context + ")");
	}

	public static void b(Context context) {
		Log.i("a_2", "b(" + context + ")");
	}

	public static void a(String event) {
		Log.i("a_2", event);
	}

	public static void a(String event, Map<String, String> params) {
		Log.i("a_2", event + " " + params);
	}
}
