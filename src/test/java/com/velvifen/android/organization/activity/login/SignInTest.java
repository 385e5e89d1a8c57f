/*
 * Exercises signing in, signing out, the double-back exit and the SMS password reset by driving
 * the login, register, reset and main screens through Robolectric against the test backend. Small
 * helpers type into fields and read them back. smsCode reads the verification code from the last
 * log line under the SMSSDK tag. Shared preferences carry the saved account from one screen to the
 * next. Two reset tests destroy their screens at the end, because, as the SMS test's comment says,
 * every screen not destroyed receives SMSSDK events.
 */
package com.velvifen.android.organization.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Signing in and out, and resetting the password, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * The application context, used for shared preferences and the package manager.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void theLauncherFillsTheSavedAccount() {
		// Writes a saved account with STATUS set, which the login screen must copy into its
		// fields.
		SharedPreferencesUtil.getWrite(app).putBoolean("STATUS", true).putString("user", "13800000000")
				.putString("password", "123456").commit();
		// Checks that the app's launcher entry is the login screen, then starts it with that very
		// intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("13800000000", text(login, R.id.et_user));
		assertEquals("123456", text(login, R.id.et_password));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, "13800000000");
		// Only the user field is filled, so the click must be refused before any request.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("检测输入内容是否完整", ShadowToast.getTextOfLatestToast());
		// No dialog means no request was started; this check is read at once, with no wait.
		assertNull("nothing sent, so no progress shown", ShadowDialog.getLatestDialog());

		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong password goes to the backend, so its toast is awaited rather than read at
		// once.
		TestSupport.waitUntil(() -> "账号密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * One screen for the whole way (SMSSDK tells every screen not destroyed of each event):
	 * entries its rules refuse, a wrong code, then the code of the SMS sets the new password.
	 */
	@Test
	public void theSmsCodeSetsANewPasswordThatSignsIn() {
		String phone = "13912340004";
		// A fresh phone is registered first so the reset has an account to change.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_phoneNum, phone);
		type(register, R.id.et_password, "111111");
		type(register, R.id.et_ConfirmPassword, "111111");
		register.findViewById(R.id.btn_submint).performClick();
		TestSupport.waitUntil(register::isFinishing);

		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		type(find, R.id.et_phoneNum, phone);
		find.findViewById(R.id.btn_gitSecurityCode).performClick();
		TestSupport.waitUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the log the SMS step writes; see smsCode.
		String code = smsCode(phone);

		type(find, R.id.et_SecurityCode, code);
		// Both refusals are read right after the click with no wait, so the screen checks them
		// before sending anything: nine characters is over the limit of eight, and the second pair
		// differs only in case.
		assertEquals("密码不能大于8位", submit(find, "abcdefghi", "abcdefghi"));
		assertEquals("两次密码输入不同", submit(find, "abcdef", "ABCDEF"));
		// Picks a four-digit code that differs from the real one: 1111 when the real code is 0000,
		// otherwise 0000.
		type(find, R.id.et_SecurityCode, code.equals("0000") ? "1111" : "0000");
		submit(find, "abcdef", "abcdef");
		TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong code leaves the screen open so the user can try again.
		assertFalse(find.isFinishing());

		type(find, R.id.et_SecurityCode, code);
		submit(find, "abcdef", "abcdef");
		TestSupport.waitUntil(find::isFinishing);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new login screen already shows the new password, and signing in with it must open the
		// main screen.
		assertEquals("abcdef", text(login, R.id.et_password));
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/** A code checked for one phone resets no other: a phone changed after it is checked afresh. */
	@Test
	public void aCheckedCodeResetsNoOtherPhone() {
		ActivityController<FindPassWordActivity> controller = Robolectric.buildActivity(FindPassWordActivity.class).setup();
		FindPassWordActivity find = controller.get();
		type(find, R.id.et_phoneNum, "13912340005");
		find.findViewById(R.id.btn_gitSecurityCode).performClick();
		// This phone is not registered, so even the right code must end in the failure toast.
		type(find, R.id.et_SecurityCode, smsCode("13912340005"));
		submit(find, "abcdef", "abcdef");
		TestSupport.waitUntil(() -> ShadowToast.showedToast("失败"));

		// The phone is changed after its code was checked; submitting again must not reuse that
		// check.
		type(find, R.id.et_phoneNum, "13800000000");
		submit(find, "abcdef", "abcdef");
		// Waits for whichever comes first, the wrong-code toast or a close, then requires that the
		// screen stayed open.
		TestSupport.waitUntil(() -> ShadowToast.showedToast("验证码错误") || find.isFinishing());
		assertFalse(find.isFinishing());
		// Destroying the screen ends its part in later SMSSDK events.
		controller.destroy();
	}

	/** A closed screen takes no part in a later reset (a code asked for a mistyped phone, then closed). */
	@Test
	public void aClosedScreenSendsNoReset() {
		ActivityController<FindPassWordActivity> closed = Robolectric.buildActivity(FindPassWordActivity.class).setup();
		type(closed.get(), R.id.et_phoneNum, "13912340006");
		closed.get().findViewById(R.id.btn_gitSecurityCode).performClick();
		// The title's left view is tapped to leave, and the controller then takes the screen
		// through pause, stop and destroy.
		closed.get().findViewById(R.id.tv_title_login_left).performClick();
		closed.pause().stop().destroy();

		ActivityController<FindPassWordActivity> controller = Robolectric.buildActivity(FindPassWordActivity.class).setup();
		FindPassWordActivity find = controller.get();
		type(find, R.id.et_phoneNum, "13800000000");
		find.findViewById(R.id.btn_gitSecurityCode).performClick();
		type(find, R.id.et_SecurityCode, smsCode("13800000000"));
		submit(find, "123456", "123456");
		TestSupport.waitUntil(find::isFinishing);
		// Allows 300 ms of wall-clock time after the reset for any late answer; a failure toast
		// would mean the closed screen also sent a reset for its own phone.
		long end = System.currentTimeMillis() + 300;
		TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
		assertFalse(ShadowToast.showedToast("失败"));
		controller.destroy();
	}

	@Test
	public void afterLogOutAnotherAccountSignsInAsItself() {
		TestSupport.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_tab_four).performClick();
		// The button is looked up repeatedly until the fourth tab's view exists.
		TestSupport.waitUntil(() -> main.findViewById(R.id.btn_login_out) != null);
		main.findViewById(R.id.btn_login_out).performClick();

		SharedPreferences prefs = SharedPreferencesUtil.getRead(app);
		// Logging out must remove the user id, token and password from the preferences, not only
		// close the screen.
		assertFalse(prefs.contains("userId") || prefs.contains("token") || prefs.contains("password"));
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(login, R.id.et_user, "13800000002");
		type(login, R.id.et_password, "222222");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The preferences now hold the second account's user id, and its main screen must show
		// that account's name.
		assertEquals("1002", prefs.getString("userId", null));

		MainActivity second = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		TextView name = second.findViewById(R.id.home_tv_name);
		TestSupport.waitUntil(() -> "周伟".contentEquals(name.getText()));
	}

	@Test
	public void backTwiceLeavesTheLoginAndTheMainScreen() {
		TestSupport.signIn();
		backTwiceLeaves(Robolectric.buildActivity(LoginActivity.class).setup().get());
		backTwiceLeaves(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	private static void backTwiceLeaves(Activity activity) {
		// Both dispatches reuse the same down event; the first only warns with a toast, and the
		// second finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertFalse(activity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}

	/** The code of the latest SMS, which is sent to phone. */
	private static String smsCode(String phone) {
		// Takes the newest entry under the SMSSDK tag, so an earlier request's message is never
		// read; that message must name the phone.
		List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
		String text = sms.get(sms.size() - 1).msg;
		assertTrue(text.contains(phone));
		// The code is the last four characters, so a message ending in 4821 gives "4821".
		return text.substring(text.length() - 4);
	}

	/** Types the new password twice and taps submit; returns the latest toast. */
	private static String submit(FindPassWordActivity find, String password, String confirm) {
		type(find, R.id.et_NewLoginPassword, password);
		type(find, R.id.et_ConfirmPassword, confirm);
		find.findViewById(R.id.btn_submint).performClick();
		// Returns the latest toast at once without waiting, so it only reports checks the screen
		// makes itself; after a request, callers wait instead.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}
}
