/*
 * A serializable string-keyed map used for request fields, replies and saved state; put takes the
 * value first, then the key.
 */
package com.dalverix.greatfun.requests;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class RequestParams implements Serializable {
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	public void put(Object value, String key) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
