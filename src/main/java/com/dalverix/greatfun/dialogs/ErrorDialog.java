/*
 * An AlertDialog that acts as its own button listener: create fills the positive, neutral and
 * negative slots from the labels that are not null, and onClick reports them as 0, 1 and 2. The
 * request code, params, error and exception fields are only stored and returned here. They let a
 * listener that receives the dialog act on the request that caused it, as
 * AppUtils.showResponseError does when reporting.
 */
package com.dalverix.greatfun.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalverix.greatfun.dialogs.listeners.DialogListener;
import com.dalverix.greatfun.requests.RequestParams;

/**
 * Up to three buttons, reported as results 0, 1 and 2 to the listener.
 */
public class ErrorDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public int dialogId;
	private int requestCode;
	private RequestParams params;
	private int error;
	private Exception exception;
	private DialogListener listener;

	private ErrorDialog(Context context) {
		super(context);
	}

	public static ErrorDialog create(Context context, String title, String message, DialogListener listener,
			String button0, String button1, String button2) {
		ErrorDialog dialog = new ErrorDialog(context);
		dialog.listener = listener;
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (button0 != null)
			dialog.setButton(BUTTON_POSITIVE, button0, dialog);
		if (button1 != null)
			dialog.setButton(BUTTON_NEUTRAL, button1, dialog);
		if (button2 != null)
			dialog.setButton(BUTTON_NEGATIVE, button2, dialog);
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive or neutral, the negative one included, maps to 2.
		listener.onDialogResult(this, (which == BUTTON_POSITIVE) ? 0 : (which == BUTTON_NEUTRAL) ? 1 : 2);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
