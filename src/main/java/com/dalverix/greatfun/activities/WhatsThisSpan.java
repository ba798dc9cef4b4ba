/*
 * Connects a ClickableSpan to ErrorDialog: each click builds a new dialog from the whatsthis
 * header and text strings. OK fills the positive slot, so the given listener hears result 0.
 */
package com.dalverix.greatfun.activities;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dalverix.greatfun.R;
import com.dalverix.greatfun.dialogs.ErrorDialog;
import com.dalverix.greatfun.dialogs.listeners.DialogListener;

// A tap on "What's this" explains the form in a dialog with one OK button.
public class WhatsThisSpan extends ClickableSpan {
	private final Context context;
	private final DialogListener listener;

	public WhatsThisSpan(Context context, DialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onClick(View widget) {
		ErrorDialog.create(context, context.getString(R.string.whatsthis_header), context.getString(R.string.whatsthis_text), listener,
				context.getString(android.R.string.ok), null, null).show();
	}
}
