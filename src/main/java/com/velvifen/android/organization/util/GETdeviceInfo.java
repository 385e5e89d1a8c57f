package com.velvifen.android.organization.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class GETdeviceInfo {

	/**
	 * Returns android.os.Build fields as a JSON string. Keys are the field names, except mtype for
	 * MODEL and the version_ keys. On a JSONException, the keys put so far are still returned.
	 */
	public static String getDeviceInfo() {
		JSONObject obj = new JSONObject();
		final Build bd = new Build();
		try {
			obj.put("mtype", bd.MODEL);
			obj.put("BOARD", bd.BOARD);
			obj.put("BOOTLOADER", bd.BOOTLOADER);
			obj.put("BRAND", bd.BRAND);
			obj.put("CPU_ABI", bd.CPU_ABI);
			obj.put("CPU_ABI2", bd.CPU_ABI2);
			obj.put("DEVICE", bd.DEVICE);
			obj.put("DISPLAY", bd.DISPLAY);
			obj.put("FINGERPRINT", bd.FINGERPRINT);
			obj.put("HARDWARE", bd.HARDWARE);
			obj.put("HOST", bd.HOST);
			obj.put("ID", bd.ID);
			obj.put("MANUFACTURER", bd.MANUFACTURER);
			obj.put("PRODUCT", bd.PRODUCT);
			obj.put("RADIO", bd.RADIO);
			obj.put("SERIAL", bd.SERIAL);
			obj.put("TAGS", bd.TAGS);
			obj.put("TYPE", bd.TYPE);
			obj.put("UNKNOWN", Build.UNKNOWN);
			obj.put("USER", bd.USER);
			obj.put("version_sdk", Build.VERSION.SDK);
			obj.put("version_release", Build.VERSION.RELEASE);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return obj.toString();
	}
}
