/*
 * Builds, configures and shows a progress dialog in one call, returning the instance so the caller
 * can dismiss it later.
 */
package com.dormedor.aam.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog of the framework; show(...) returns the LIProgressDialog it has shown.
 */
public class LIProgressDialog extends ProgressDialog {

	public LIProgressDialog(Context context) {
		super(context);
	}

	public static LIProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// Every property is set before show(), so the dialog appears already titled, with its
		// message and cancel behaviour in place.
		LIProgressDialog dialog = new LIProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
