// Stand-in for the push service's registrar: a registration is only logged.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

	public static void register(Context context, String senderId) {
		Log.i("GCMRegistrar", context.getPackageName() + " registered for " + senderId);
	}
}
