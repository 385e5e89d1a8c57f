/*
 * Drives the app from launch to the home tab under Robolectric with native graphics. The test
 * starts the backend, builds the login activity, fills the credential fields and clicks login. It
 * then waits on the main looper for the started intent and builds MainActivity from that same
 * intent, so any extras the login screen put on it reach the home screen.
 */
package com.velvifen.android.organization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvifen.android.organization.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: the stand-in backend and the launcher under Robolectric. Saves the first screen as
 * target/login.png, signs in with the demo account and saves the home tab as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void signInWithTheDemoAccountShowsTheHomeTab() throws IOException {
		TestSupport.startBackend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		screenshot(login.getWindow().getDecorView(), "login.png");

		((EditText) login.findViewById(R.id.et_user)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login result arrives asynchronously, so the looper is idled until an activity start
		// is recorded; peeking leaves that start queued for getNextStartedActivity below.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TextView name = main.findViewById(R.id.home_tv_name);
		// The screenshot waits until the name field shows the expected text, so it captures the
		// loaded page rather than the empty one.
		TestSupport.waitUntil(() -> "陈静".contentEquals(name.getText()));
		screenshot(main.getWindow().getDecorView(), "home.png");
	}

	private static void screenshot(View root, String name) throws IOException {
		// Draws the decor view into a bitmap of its current size; the target directory must
		// already exist or FileOutputStream throws FileNotFoundException.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target", name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
