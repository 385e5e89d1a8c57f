package com.velvifen.android.organization;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: the stand-in backend, and waiting for its answers on the main looper. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in backend once and points ConfigString's setting at it. */
	public static void startBackend() {
		try {
			BackendServer.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs the demo doctor in as LoginActivity leaves the preferences. */
	public static void signIn() {
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1001")
				.putString("token", "token-1001").putString("bundling", "1").commit();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
