package com.velvifen.android.organization.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's one progress dialog. A new show replaces the dialog already showing; cancel is safe
 * when none shows.
 */
public class ProgressUtils {

	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "加载中...");
	}

	/**
	 * Modal: outside touches don't close it, but the back key does, since some callers leave it
	 * open when an answer can't be read.
	 */
	public static void showProgressDialog(Context context, String message) {
		cancelProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void cancelProgressDialog() {
		if (dialog == null) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// its activity's window is already gone
		}
		dialog = null;
	}
}
