/*
 * Registers the app for push messages with the fixed sender id, using the launcher as context.
 */
package com.dalverix.greatfun.gcm;

import com.dalverix.greatfun.AccessActivity;
import com.google.android.gcm.GCMRegistrar;

public class GcmHelper {
	// The push project's sender id.
	private static final String SENDER_ID = "greatfun-push";

	public static void register() {
		GCMRegistrar.register(AccessActivity.instance, SENDER_ID);
	}
}
