/*
 * Covers the home tab's invitation flow into Add and the unbound doctor's flow into
 * BindlerActivity, both starting from HomeTabTest.home, which stores bundling 0 only for user
 * 1012, so that id stands for an unbound doctor. Popups, dialogs and started intents are read from
 * Robolectric shadows, and because one activity's start does not create the next, each test builds
 * the following activity itself from the intent it captured.
 */
package com.velvifen.android.organization.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.Add;
import com.velvifen.android.organization.activity.BindlerActivity;
import com.velvifen.android.organization.rongcloud.XieTongActivity;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's invitation (Add) and the binding of a doctor to an organization (BindlerActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeInviteAndBindingTest {

	@Test
	public void anInvitationShowsTheChosenAppsQrCodeAndShares() {
		MainActivity main = HomeTabTest.home("1001");
		// Popup item 0 leads to the family page and item 1 to the organization page, passed to Add
		// as the QRCODE extra.
		Intent family = invite(main, 0);
		assertTrue(family.getStringExtra("QRCODE").endsWith("/files/family.html"));
		assertTrue(invite(main, 1).getStringExtra("QRCODE").endsWith("/files/organization.html"));

		// Built from the captured intent, so Add receives the same QRCODE extra.
		Add add = Robolectric.buildActivity(Add.class, family).setup().get();
		assertNotNull(((ImageView) add.findViewById(R.id.add_qrcode)).getDrawable());
		// The invitation code shown for user 1001 is that id prefixed with A.
		assertEquals("邀请码 A1001", ((TextView) add.findViewById(R.id.invitation)).getText().toString());
		assertTrue(((TextView) add.findViewById(R.id.tv_sort)).getText().toString().endsWith("[家庭版]"));
		add.findViewById(R.id.tv_add_share).performClick();
		// Sharing starts a chooser, and the real ACTION_SEND intent sits inside it under
		// EXTRA_INTENT.
		Intent send = shadowOf(add).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the invitation line, a newline, then the QR code's address.
		assertEquals("邀请码 A1001\n" + family.getStringExtra("QRCODE"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anUnboundDoctorCallsOrBindsThenTheTilesOpen() {
		MainActivity main = HomeTabTest.home("1012");
		main.findViewById(R.id.home_ll_four_medical).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// An unbound doctor tapping a tile gets a notice instead of the tile's screen.
		assertEquals("温馨提示！", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog delivers button clicks through a message on the main looper, so idling it
		// runs the handler before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		main.findViewById(R.id.home_ll_two_synergy).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button starts BindlerActivity and finishes MainActivity, which is built
		// again below after binding.
		assertEquals(BindlerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		BindlerActivity bind = Robolectric.setupActivity(BindlerActivity.class);
		bindWith(bind, "13900000001", "");
		// With an empty password the toast appears straight after the click, so no wait is needed,
		// unlike the two attempts that reach the backend.
		assertEquals("输入不完整", ShadowToast.getTextOfLatestToast());
		bindWith(bind, "13900000001", "123456");
		TestSupport.waitUntil(() -> "机构账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		bindWith(bind, "13900000001", "kf2024");
		TestSupport.waitUntil(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		// A successful binding stores bundling 1, which a new MainActivity then reads.
		assertEquals("1", SharedPreferencesUtil.getRead(bind).getString("bundling", ""));

		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.home_ll_two_synergy).performClick();
		// Once bound, the same tile opens its own screen without a notice.
		assertEquals(XieTongActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the title bar's invite icon and item of its popup, and returns the Add it starts. */
	private static Intent invite(MainActivity main, int item) {
		main.findViewById(R.id.iv_titlee_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_dialog);
		// The popup is given no row view, only the position and an id equal to it.
		list.performItemClick(null, item, item);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(Add.class.getName(), add.getComponent().getClassName());
		return add;
	}

	/**
	 * Fills both fields and taps the title bar's right-hand text, which submits the binding.
	 */
	private static void bindWith(BindlerActivity bind, String user, String password) {
		((EditText) bind.findViewById(R.id.et_user)).setText(user);
		((EditText) bind.findViewById(R.id.et_password)).setText(password);
		bind.findViewById(R.id.TV_title_right).performClick();
	}
}
