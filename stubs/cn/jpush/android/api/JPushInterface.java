/*
 * Stand-in for JPush's push SDK (not served, and a push service is not rebuilt here): a plain
 * stand-in that takes the app's calls; setTags answers success (0) with the tags it was given.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		callback.gotResult(0, null, tags);
	}
}
