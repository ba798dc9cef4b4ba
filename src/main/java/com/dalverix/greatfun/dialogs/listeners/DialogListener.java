/*
 * Receives an ErrorDialog's button as 0, 1 or 2.
 */
package com.dalverix.greatfun.dialogs.listeners;

import com.dalverix.greatfun.dialogs.ErrorDialog;

public interface DialogListener {
	void onDialogResult(ErrorDialog dialog, int result);
}
