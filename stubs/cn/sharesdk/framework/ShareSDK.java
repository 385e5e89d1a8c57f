/*
 * Stand-in for ShareSDK's framework entry point (the SDK is not served). Sharing goes through
 * Android's share sheet (see OnekeyShare); initSDK must run before a share is shown, as with the SDK.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static boolean initialized;

	public static void initSDK(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
