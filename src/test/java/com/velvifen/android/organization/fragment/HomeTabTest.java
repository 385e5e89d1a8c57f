/*
 * Checks MainActivity's tab bar and home tab against the backend that TestSupport starts, always
 * entering through home, which writes the signed-in state straight into preferences, builds
 * MainActivity and waits while a ProgressDialog is showing. The user id chooses what the backend
 * answers in these tests: 1001 is a bound doctor with a full profile, 1012 is stored unbound, 1013
 * is given a forced update and 1014 unread counts and an optional update. home is package-private
 * so HomeInviteAndBindingTest reuses it. Icon checks compare the resource id a drawable was
 * created from, read through Robolectric's shadow.
 */
package com.velvifen.android.organization.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.AdvisoryList;
import com.velvifen.android.organization.activity.BigMan;
import com.velvifen.android.organization.activity.ChangeUserInfoActivity;
import com.velvifen.android.organization.activity.KnowedgeActivity;
import com.velvifen.android.organization.activity.KnowedgeActivityDocument;
import com.velvifen.android.organization.activity.MessageActivity;
import com.velvifen.android.organization.activity.MethodLibrary;
import com.velvifen.android.organization.activity.MyCommentActivity;
import com.velvifen.android.organization.activity.MyPatient;
import com.velvifen.android.organization.activity.RecoveryDictionaryActivity;
import com.velvifen.android.organization.activity.RetrivalMedicalRecordActivity;
import com.velvifen.android.organization.rongcloud.XieTongActivity;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** The home tab (MainActivity's first tab, OneFragment) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Test
	public void theFourTabsSwitchAndShowTheSelectedIcon() {
		MainActivity main = home("1001");
		// Each row lists a tab's click target, its icon view and the icon it should show while
		// selected; going from tab four to tab one makes every click change the selection,
		// including the first tab's.
		int[][] tabs = { { R.id.ll_tab_four, R.id.iv_four, R.drawable.img_mine_oncliclk },
				{ R.id.ll_tab_three, R.id.iv_three, R.drawable.img_community_onclick },
				{ R.id.ll_tab_two, R.id.iv_two, R.drawable.img_record_onclick },
				{ R.id.ll_tab_one, R.id.iv_one, R.drawable.img_frist_onclick } };
		Class<?>[] pages = { FourFragment.class, CommUnityFragment1.class, TwoFragment.class, OneFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			// Fragment transactions commit on the main looper, so idling it runs the switch before
			// the fragment is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(pages[i], main.getSupportFragmentManager().findFragmentById(R.id.id_content).getClass());
			assertEquals(tabs[i][2], icon(main, tabs[i][1]));
		}
		// After the loop ends on tab one, the other tabs are back on their unselected icons.
		assertEquals(R.drawable.img_record, icon(main, R.id.iv_two));
		assertEquals(R.drawable.img_mine, icon(main, R.id.iv_four));
	}

	@Test
	public void theDashboardShowsTheDoctorAndKeepsWhatTheAppNeeds() {
		// Clearing sLOCAL first means the value asserted below can only have come from this load.
		MyApplication.sLOCAL = "";
		MainActivity main = home("1001");
		assertEquals("主治医师", text(main, R.id.home_tv_tab));
		assertEquals("康复医院", text(main, R.id.home_tv_hospital));
		assertEquals("58 6 12", text(main, R.id.home_tv_consulting) + " " + text(main, R.id.home_tv_appraise) + " "
				+ text(main, R.id.home_tv_acticle));
		SharedPreferences prefs = SharedPreferencesUtil.getRead(main);
		// Joining five preferences with spaces lets one assertion check everything the load
		// stored.
		assertEquals("陈静 1 4008001234 9001 小魔助手", prefs.getString("name", "") + " " + prefs.getString("bundling", "")
				+ " " + prefs.getString("mTel", "") + " " + prefs.getString("publicId", "") + " "
				+ prefs.getString("publicName", ""));
		assertTrue(prefs.getString("icon", "").endsWith("/files/doctor.png"));
		assertTrue(prefs.getString("publicIcon", "").endsWith("/files/doctor.png"));
		assertEquals("1111111111111111", MyApplication.sLOCAL);
		// the stand-in's unread notices and unanswered consultations of a doctor whom no other test reads
		main = home("1014");
		assertEquals(View.VISIBLE, main.findViewById(R.id.r01).getVisibility());
		assertEquals("2", text(main, R.id.tv_r01_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.r03).getVisibility());
		assertEquals("1", text(main, R.id.tv_r03_count));
	}

	@Test
	public void aRedPointHidesShowsADotOrCapsItsCount() throws Exception {
		MainActivity main = home("1001");
		// A message value of H hides the first red point, and a count of 150 is capped at the 99+
		// label.
		RedPointHelper.dowithRedPoints(new JSONObject("{showPointInfo:{message:'H',expertConsult:'150'}}"), main);
		assertEquals(View.GONE, main.findViewById(R.id.r01).getVisibility());
		assertEquals("99+", text(main, R.id.tv_r03_count));
		// A value of S shows the red point as a dot, with its count label hidden.
		RedPointHelper.dowithRedPoints(new JSONObject("{showPointInfo:{expertConsult:'S'}}"), main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.r03).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_r03_count).getVisibility());
	}

	@Test
	public void anUpdateIsForcedOrOfferedOnce() {
		home("1013");
		// A forced update cannot be cancelled and has no cancel button, and after the confirm
		// opens the download page the dialog stays showing.
		Dialog forced = ShadowDialog.getLatestDialog();
		assertEquals("立即更新", ((TextView) forced.findViewById(R.id.tv_dialog_sure)).getText().toString());
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals(View.GONE, forced.findViewById(R.id.ll_dialog_cancel).getVisibility());
		forced.findViewById(R.id.ll_dialog_sure).performClick();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/files/organization.html"));
		assertTrue(forced.isShowing());

		// a new sign-in offers an update again
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putBoolean("isShow", true).commit();
		// User 1014 is offered an optional update, which its cancel button dismisses.
		home("1014");
		Dialog offered = ShadowDialog.getLatestDialog();
		assertEquals("好的", ((TextView) offered.findViewById(R.id.tv_dialog_sure)).getText().toString());
		offered.findViewById(R.id.ll_dialog_cancel).performClick();
		assertFalse(offered.isShowing());
		home("1014");
		// Reopened, the home tab shows no update dialog, so the latest dialog is only the loading
		// ProgressDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void eachTileOpensItsScreenAndTheAvatarComesBackRefreshed() {
		MainActivity main = home("1001");
		// Pairs each tile's click target with the screen it should start; each loop pass consumes
		// that tile's one started intent.
		Object[][] tiles = { { R.id.rl_title_left, MessageActivity.class },
				{ R.id.home_ll_one_consult, AdvisoryList.class }, { R.id.home_ll_two_synergy, XieTongActivity.class },
				{ R.id.home_ll_three_recovery, KnowedgeActivity.class },
				{ R.id.home_ll_four_medical, RetrivalMedicalRecordActivity.class },
				{ R.id.home_rl_feedback, MyPatient.class }, { R.id.home_rl_caseshare, MethodLibrary.class },
				{ R.id.home_rl_dictionary, RecoveryDictionaryActivity.class }, { R.id.home_rl_big_man, BigMan.class },
				{ R.id.home_rl_call, KnowedgeActivityDocument.class },
				{ R.id.home_rl_my_evalution, MyCommentActivity.class } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			assertEquals(((Class<?>) tile[1]).getName(), next(main).getComponent().getClassName());
		}

		main.findViewById(R.id.home_img_icon).performClick();
		Intent edit = next(main);
		assertEquals(ChangeUserInfoActivity.class.getName(), edit.getComponent().getClassName());
		// A result carrying goodName makes the home tab reload the profile behind a
		// ProgressDialog, which closes once the backend has answered.
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("goodName", "脑卒中康复"));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		TestSupport.waitUntil(() -> !loading.isShowing());
		assertEquals("陈静", text(main, R.id.home_tv_name));
	}

	/** Signs the doctor in as LoginActivity leaves the preferences and opens the home tab until it has loaded. */
	static MainActivity home(String userId) {
		TestSupport.startBackend();
		// Only user 1012 is stored as unbound (bundling 0); every other id is stored as bound.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", userId)
				.putString("token", "token-" + userId).putString("bundling", userId.equals("1012") ? "0" : "1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait also ends when a later dialog, such as an update dialog, has replaced the
		// loading one as the latest dialog.
		TestSupport.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}


	private static Intent next(Activity activity) {
		// Takes the next started intent off the shadow's queue, so each call consumes one.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static int icon(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
