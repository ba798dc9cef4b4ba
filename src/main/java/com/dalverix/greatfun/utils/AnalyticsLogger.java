/*
 * Keeps one map of member properties and attaches a copy of it, plus a single event field, to each
 * logged event. init must run before setUserProperties or any log call, since both use the map
 * directly.
 */
package com.dalverix.greatfun.utils;

import com.flurry.android.a_2;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsLogger {
	private static Map<String, String> userProperties;

	public static void init() {
		if (userProperties == null)
			userProperties = new HashMap<String, String>();
	}

	public static void setUserProperties(String birthday, String gender, String accountType, String programId, String memberId) {
		userProperties.put("Birthday", birthday);
		userProperties.put("Gender", gender);
		userProperties.put("Account_Type", accountType);
		userProperties.put("Program_Id", programId);
		userProperties.put("Member_Id", memberId);
	}

	public static void logError(String code) {
		log("Error", "Error_Code", code);
	}

	public static void logHelpShown(String screen) {
		log("Help_Shown", "Screen", screen);
	}

	private static void log(String event, String key, String value) {
		// Copying keeps the per-event key out of the shared properties map.
		Map<String, String> params = new HashMap<String, String>(userProperties);
		params.put(key, value);
		a_2.a(event, params);
	}
}
