package com.velvifen.android.organization.util;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

/**
 * "Press back again to exit": the first back press shows a hint, a second one within
 * EXIT_INTERVAL ms finishes the activity.
 */
public class DoubleClickExitHelper {

	private static final long EXIT_INTERVAL = 2000;

	private Activity activity;
	/** uptime of the last back press that showed the hint, 0 before any. */
	private long lastPress;

	/**
	 * Built in field initializers, before the activity has a context: it only keeps the activity.
	 */
	public DoubleClickExitHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Handles a back press and consumes it; other keys are left to the caller (false).
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		if (lastPress != 0 && now - lastPress <= EXIT_INTERVAL) {
			lastPress = 0;
			activity.finish();
		} else {
			lastPress = now;
			Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
