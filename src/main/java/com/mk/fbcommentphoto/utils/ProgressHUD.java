/*
 * Builds and shows a title-less dialog with a spinner followed by a message. The dialog is laid
 * out entirely in code, with no layout resource, and is already showing when show returns.
 */
package com.mk.fbcommentphoto.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A small dialog with a spinner and a message. */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		// The padding of 32 is in pixels, because setPadding takes raw pixel values.
		layout.setPadding(32, 32, 32, 32);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		layout.addView(spinner);
		TextView text = new TextView(context);
		// The message view takes android.R.id.message, so callers and tests can find it on the
		// dialog with findViewById.
		text.setId(android.R.id.message);
		text.setText(message);
		layout.addView(text);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
