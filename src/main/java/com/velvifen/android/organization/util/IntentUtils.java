package com.velvifen.android.organization.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.artifex.mupdfdemo.MuPDFActivityCaseShared;

import java.io.File;

public class IntentUtils {

	/**
	 * "呼叫小魔": opens the dialer on the service number the home page stored (pref "mTel").
	 */
	public static void callPhoneIntent(Context context) {
		String tel = SharedPreferencesUtil.getRead(context).getString("mTel", "");
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * Opens a saved PDF file in the app's MuPDF viewer.
	 */
	public static void pdfIntent(String path, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, null, activity, MuPDFActivityCaseShared.class);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		activity.startActivity(intent);
	}
}
