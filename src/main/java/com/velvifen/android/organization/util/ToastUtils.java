/*
 * Shows a Toast with the given text, passing time straight to Toast.makeText as the duration, such
 * as Toast.LENGTH_SHORT.
 */
package com.velvifen.android.organization.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context,String msg,int time){
		Toast.makeText(context, msg, time).show();
	}
}
