/*
 * Changes the demo account's password and checks that the new one signs in, then checks each input
 * rule and a rejected old password. open starts the backend, signs in and builds the screen, and
 * change fills the three fields and taps submit. The backend keeps the changed password, so the
 * first test changes it back with a second screen before it ends.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	private static ChangePasswordActivity open() {
		TestSupport.startBackend();
		TestSupport.signIn();
		return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	private static void change(ChangePasswordActivity screen, String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.ed_old_modifypsw)).setText(old);
		((EditText) screen.findViewById(R.id.ed_new_modifypsw)).setText(fresh);
		((EditText) screen.findViewById(R.id.ed_comfire_modifypsw)).setText(again);
		screen.findViewById(R.id.btn_modify).performClick();
	}

	@Test
	public void theNewPasswordSignsIn() {
		ChangePasswordActivity screen = open();
		change(screen, "123456", "654321", "654321");
		// The screen finishes only after a successful change, so the test waits on isFinishing
		// instead of sleeping.
		TestSupport.waitUntil(screen::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		// The login screen is filled with the account's phone number and the new password.
		login.findViewById(R.id.btn_login).performClick();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// after it still returns that intent.
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The demo password again, for the other tests.
		ChangePasswordActivity back = open();
		change(back, "654321", "123456", "123456");
		TestSupport.waitUntil(back::isFinishing);
	}

	@Test
	public void eachInputRuleAndAWrongOldPasswordToast() {
		ChangePasswordActivity screen = open();
		// The length, match and same-as-old rules toast straight away without any request, so
		// these three assertions need no wait.
		change(screen, "123456", "65432", "65432");
		assertEquals("密码不能少于六位", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "654321", "654320");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		change(screen, "123456", "123456", "123456");
		assertEquals("新旧密码不能一样", ShadowToast.getTextOfLatestToast());

		// A wrong old password passes every input rule and reaches the backend. The failure toast
		// arrives asynchronously, and the screen stays open.
		change(screen, "111111", "654321", "654321");
		TestSupport.waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, screen.isFinishing());
	}
}
