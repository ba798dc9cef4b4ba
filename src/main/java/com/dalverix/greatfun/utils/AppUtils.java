/*
 * Static helpers shared by the screens: recoloring text in a view tree, email and connectivity
 * checks, error and message dialogs, error reports to analytics, and the return to the launcher.
 * Error codes become messages through resource names. showResponseError keeps the failed request
 * on its ErrorDialog so that the report button can log it.
 */
package com.dalverix.greatfun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.greatfun.AccessActivity;
import com.dalverix.greatfun.R;
import com.dalverix.greatfun.dialogs.ErrorDialog;
import com.dalverix.greatfun.dialogs.listeners.DialogListener;
import com.dalverix.greatfun.requests.RequestParams;

public class AppUtils {

	public static void applyColor(ViewGroup group, int color) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Recurses into nested groups, so every TextView below the group gets the color,
			// buttons and edit fields included since they extend TextView.
			if (child instanceof TextView)
				((TextView) child).setTextColor(color);
			else if (child instanceof ViewGroup)
				applyColor((ViewGroup) child, color);
		}
	}

	public static boolean isValidEmail(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isNetworkAvailable() {
		// Uses the launcher as context, so AccessActivity.instance must already be set.
		ConnectivityManager manager = (ConnectivityManager) AccessActivity.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public static void showError(int code, Context context) {
		showMessage(context, context.getString(R.string.error_title), errorMessage(code, context));
	}

	public static void showResponseError(int code, int requestCode, RequestParams params, int error, Exception e, Context context) {
		ErrorDialog dialog = ErrorDialog.create(context, context.getString(R.string.error_title), errorMessage(code, context),
				new DialogListener() {
					@Override
					public void onDialogResult(ErrorDialog dialog, int result) {
						// Result 1 is the neutral slot, here the reporterror button; OK (0) only
						// closes the dialog.
						if (result == 1)
							reportError(dialog.getRequestCode(), dialog.getParams(), dialog.getError(), dialog.getException());
					}
				}, context.getString(android.R.string.ok), context.getString(R.string.reporterror), null);
		dialog.setRequestCode(requestCode);
		dialog.setParams(params);
		dialog.setError(error);
		dialog.setException(e);
		dialog.show();
	}

	public static void showMessage(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}

	public static String getSupportInfo(Context context) {
		return context.getString(R.string.support_info);
	}

	public static void reportError(int requestCode, RequestParams params, int error, Exception e) {
		// Example: request 26 and error 100 with an exception give "request 26, error 100, "
		// followed by the exception's toString; without an exception the text ends after the error
		// number.
		AnalyticsLogger.logError("request " + requestCode + ", error " + error + ((e == null) ? "" : ", " + e));
	}

	public static void openMainScreen(Activity activity) {
		// CLEAR_TOP brings back an existing launcher and drops the screens above it instead of
		// stacking a second one.
		activity.startActivity(new Intent(activity, AccessActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		activity.finish();
	}

	// The message R.string.error_<code>, or error_100 for a code that has none.
	private static String errorMessage(int code, Context context) {
		// Example: code 110 looks up error_110; getIdentifier returns 0 when no such string
		// exists, and that case falls back to error_100.
		int id = context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
		return context.getString((id == 0) ? R.string.error_100 : id);
	}
}
