/*
 * Collects android.os.Build fields into a JSONObject and returns it as a JSON string. Most keys
 * match the field names; the model goes under "mtype", and the SDK and release go under
 * "version_sdk" and "version_release". If a put throws, whatever was added so far is still
 * returned.
 */
package com.velvifen.android.organization.util;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class GETdeviceInfo {

	public static String getDeviceInfo() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("mtype", Build.MODEL);
			obj.put("BOARD", Build.BOARD);
			obj.put("BOOTLOADER", Build.BOOTLOADER);
			obj.put("BRAND", Build.BRAND);
			obj.put("CPU_ABI", Build.CPU_ABI);
			obj.put("CPU_ABI2", Build.CPU_ABI2);
			obj.put("DEVICE", Build.DEVICE);
			obj.put("DISPLAY", Build.DISPLAY);
			obj.put("FINGERPRINT", Build.FINGERPRINT);
			obj.put("HARDWARE", Build.HARDWARE);
			obj.put("HOST", Build.HOST);
			obj.put("ID", Build.ID);
			obj.put("MANUFACTURER", Build.MANUFACTURER);
			obj.put("PRODUCT", Build.PRODUCT);
			obj.put("RADIO", Build.RADIO);
			obj.put("SERIAL", Build.SERIAL);
			obj.put("TAGS", Build.TAGS);
			obj.put("TYPE", Build.TYPE);
			obj.put("UNKNOWN", Build.UNKNOWN);
			obj.put("USER", Build.USER);
			obj.put("version_sdk", Build.VERSION.SDK);
			obj.put("version_release", Build.VERSION.RELEASE);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return obj.toString();
	}
}
