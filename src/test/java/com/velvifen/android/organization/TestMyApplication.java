package com.velvifen.android.organization;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under test (robolectric.properties names it). After each test, answers of the stand-ins
 * still on their way (HTTP replies, loaded avatars) run while this test's app exists, instead of
 * in the next test's start-up, where no app exists yet to lay their views out.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		for (int i = 0; i < 30; i++) {
			try {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (InterruptedException | RuntimeException e) {
				// left-over work of a test that has already passed or failed on its own
			}
		}
	}
}
