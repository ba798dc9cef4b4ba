// Stand-in for the tracking SDK: set keeps each value in memory; nothing is sent.
package com.tracking.sdk;

import java.util.HashMap;
import java.util.Map;

public class TrackingValues {
	private static final Map<String, String> values = new HashMap<String, String>();

	public static synchronized void set(String key, String value) {
		values.put(key, value);
	}
}
