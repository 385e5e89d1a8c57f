/*
 * Both methods open the private preferences file "Organization" and store it in the static sp
 * field. getRead returns the preferences; getWrite returns a new editor, whose changes are saved
 * only after commit or apply. If the lookup throws, the exception is logged and the previously
 * stored sp is used.
 */
package com.velvifen.android.organization.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferencesUtil {

	public static final String TAG = "SharedPreferencesUtil";
	private static SharedPreferences sp;

	/**
	 * SharedPreferences对象的读操作
	 */
	public static SharedPreferences getRead(Context context) {
		try {
			sp = context.getSharedPreferences("Organization",
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.i(TAG, "SharedPreferences" + e.toString());
		}
		return sp;
	}

	/**
	 * SharedPreferences对象的写操作
	 */
	public static SharedPreferences.Editor getWrite(Context context) {
		try {
			sp = context.getSharedPreferences("Organization",
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			Log.i(TAG, "SharedPreferences.editor" + e.toString());
		}
		return sp.edit();
	}

}
