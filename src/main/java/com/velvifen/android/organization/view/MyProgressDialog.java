package com.velvifen.android.organization.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's progress dialog type: a spinning wheel with an optional message. */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}
}
