/*
 * Tests InviteActivity, opened for a discussion through its groupId, discussionGroupType and
 * optional familyUserId extras, after CollabTest's sign-in and IM connection. Each tab lists
 * candidates in a pull-to-refresh list whose rows offer invite or removal; a tap changes the IM
 * discussion's members, shows a toast and, after an invite, may rename the discussion with the
 * members' names read earlier. Backend answers arrive asynchronously, so tests wait on adapters,
 * reflected fields and log tags counted over the test, and they switch a tab only after the
 * previous one has listed.
 */
package com.velvifen.android.organization.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import backend.BackendServer;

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

/**
 * Inviting into a discussion (its starter's invite button): the doctors of his organization, the
 * system's doctors and the patient, each added to or removed from the IM discussion and recorded.
 * Each test leaves the backend's discussion as it found it.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	@Before
	public void signInAndConnect() {
		// Reuses CollabTest's setup: backend, sign-in as 1001, his name and publicId, and the IM
		// connected with his token.
		new CollabTest().signInAndConnect();
	}

	private static InviteActivity invite(String discussionGroupType) {
		// Type "0" is a discussion of a consultation patient and "1" one of a doctor's own
		// patients, as CollabTest's startDiscussion shows; 2001 is the patient of DISCUSSION.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupId", CollabTest.DISCUSSION).putExtra("familyUserId", "2001")
				.putExtra("discussionGroupType", discussionGroupType);
		return Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
	}

	private static ListView list(InviteActivity activity) {
		// The invite tabs list into a PullToRefreshListView, whose inner ListView carries the
		// adapter with its extra rows.
		return ((PullToRefreshListView) activity.findViewById(R.id.lv_patient)).getRefreshableView();
	}

	/** The row of the doctor name in the invite activity's doctor list, once listed. */
	private static View doctor(InviteActivity activity, String name) {
		ListView list = list(activity);
		// More than two rows means at least one doctor besides the two extra rows; the scan then
		// skips the first and the last position.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			// getView with no convertView binds a new row for item i, which the test taps instead
			// of a row on screen.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.tv_invite_name).equals(name)) {
				return row;
			}
		}
		throw new AssertionError(name);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the view and lets the IM answer. */
	private static void tap(View view) {
		view.performClick();
		// Idling runs the IM's posted answer, so the toast and the membership are updated before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the backend has answered tag's request count times. */
	private static void answered(String tag, int count) {
		// Log lines add up over the test, so a second request of the same kind waits for count 2.
		TestSupport.waitUntil(() -> ShadowLog.getLogsForTag(tag).size() >= count);
	}

	@Test
	public void aDoctorOfMyOrganizationIsInvitedThenRemoved() {
		InviteActivity activity = invite("0");
		View row = doctor(activity, "吴刚");
		assertEquals("邀请讨论", text(row, R.id.tv_invite_ischoice));
		// the members' names, which the invite renames the discussion with
		Object adapter = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		// Without the names, the invite leaves the title unchanged, as the next test shows.
		TestSupport.waitUntil(() -> CollabTest.field(adapter, "nameList") != null);
		tap(row.findViewById(R.id.tv_invite_ischoice));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(CollabTest.discussion(CollabTest.DISCUSSION).getMembers().contains("1013"));
		// The old names are joined by "、 " with a space, and the new one is appended after "、"
		// without one.
		assertEquals("陈静、 小魔助手、 周伟、吴刚", CollabTest.discussion(CollabTest.DISCUSSION).getConversationTitle());
		answered("邀请本机构医生返回信息--", 1);

		InviteActivity again = invite("0");
		row = doctor(again, "吴刚");
		assertEquals("移除讨论组", text(row, R.id.tv_invite_ischoice));
		tap(row.findViewById(R.id.tv_invite_ischoice));
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		// Removing takes 1013 out of the IM discussion, and a third screen offers the invite label
		// again.
		assertFalse(CollabTest.discussion(CollabTest.DISCUSSION).getMembers().contains("1013"));
		answered("邀请本机构医生返回信息--", 2);
		assertEquals("邀请讨论", text(doctor(invite("0"), "吴刚"), R.id.tv_invite_ischoice));
	}

	/**
	 * The members' names unreadable (the screens not drawn yet, so only the rows bound here ask
	 * for them): the invite still closes the screen, and the discussion keeps its name.
	 */
	@Test
	public void anInviteBeforeTheMembersAreNamedClosesTheScreen() {
		String title = CollabTest.discussion(CollabTest.DISCUSSION).getConversationTitle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupId", CollabTest.DISCUSSION).putExtra("discussionGroupType", "0");
		// Stops at resume without making the activity visible, so its views are not drawn and no
		// row binding has asked for the members' names yet.
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).create().start().resume().get();
		TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
		try {
			BackendServer.outage = 200;
			// doctor() binds a row under the 200 outage, so the names that row asks for come back
			// unreadable.
			View row = doctor(activity, "吴刚");
			// Counts for this tag add up over the test: 1 here, 3 after the second screen.
			answered("获取单个讨论组信息--", 1);
			tap(row.findViewById(R.id.tv_invite_ischoice));
			assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			// With the names unreadable, the discussion keeps the title captured at the start.
			assertEquals(title, CollabTest.discussion(CollabTest.DISCUSSION).getConversationTitle());
			answered("邀请本机构医生返回信息--", 1);

			// the system's doctors of the discussion doctor 1002 started
			SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1002").commit();
			CollabTest.connect("token-1002");
			BackendServer.outage = 0;
			InviteActivity others = Robolectric.buildActivity(InviteActivity.class,
					intent.putExtra("groupId", CollabTest.OTHERS_DISCUSSION)).create().start().resume().get();
			TestSupport.waitUntil(() -> list(others).getAdapter() != null);
			others.findViewById(R.id.rb_invite_two).performClick();
			TestSupport.waitUntil(() -> list(others).getAdapter() != null && list(others).getAdapter().getCount() > 2);
			BackendServer.outage = 200;
			row = doctor(others, "吴刚");
			answered("获取单个讨论组信息--", 3);
			tap(row.findViewById(R.id.tv_invite_ischoice));
			assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
			assertTrue(others.isFinishing());
			answered("邀请诊疗系统医生返回信息--", 1);
		} finally {
			BackendServer.outage = 0;
		}
	}

	/** The IM refuses the changes (its user is in no discussion): the labels stay as they were. */
	@Test
	public void aRefusedInviteLeavesTheLabel() {
		// A token of a user in no discussion: the IM refuses each change, so the invite fails.
		CollabTest.connect("token-9999");
		InviteActivity activity = invite("0");
		tap(doctor(activity, "吴刚").findViewById(R.id.tv_invite_ischoice));
		assertEquals("邀请失败", ShadowToast.getTextOfLatestToast());
		assertEquals("邀请讨论", text(doctor(activity, "吴刚"), R.id.tv_invite_ischoice));

		activity.findViewById(R.id.rb_invite_three).performClick();
		// The patient tab binds a single row, found by id in the whole activity.
		TestSupport.waitUntil(() -> text(activity, R.id.tv_invite_ischoice).equals("邀请讨论"));
		tap(activity.findViewById(R.id.tv_invite_ischoice));
		assertEquals("邀请失败", ShadowToast.getTextOfLatestToast());
		assertEquals("邀请讨论", text(activity, R.id.tv_invite_ischoice));
	}

	@Test
	public void aTurnedScreenShowsOneTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupId", CollabTest.DISCUSSION).putExtra("discussionGroupType", "0");
		ActivityController<InviteActivity> controller = Robolectric.buildActivity(InviteActivity.class, intent).setup();
		TestSupport.waitUntil(() -> list(controller.get()).getAdapter() != null);
		// recreate destroys the activity and restores it from its saved state; one child in
		// fl_content means the tab fragment was not added twice.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fl_content)).getChildCount());
	}

	/** My organization's doctors: a failed first page, a failed pull, then a pull lists them. */
	@Test
	public void myOrganizationsDoctorsAfterFailedAnswers() {
		try {
			// The outage is set before the screen is created so the first page already fails.
			BackendServer.outage = 503;
			InviteActivity activity = invite("0");
			PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_patient);
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			CollabTest.pull(ptr);
			// After a failed answer, the pull's dialog and its refresh must both end.
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ptr.isRefreshing());
			BackendServer.outage = 0;
			CollabTest.pull(ptr);
			// doctor() waits for the listing and returns the row with that name.
			assertEquals("郑洁", text(doctor(activity, "郑洁"), R.id.tv_invite_name));
		} finally {
			BackendServer.outage = 0;
		}
	}

	/** Unreadable answers of the system's doctors and of the discussion's patient end the progress. */
	@Test
	public void unreadableAnswersEndTheProgress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupId", CollabTest.DISCUSSION).putExtra("discussionGroupType", "0");
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
		try {
			// Set only after tab one has listed, so only tab two's answer is unreadable.
			BackendServer.outage = 200;
			activity.findViewById(R.id.rb_invite_two).performClick();
			answered("诊疗系统医生返回信息--", 1);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BackendServer.outage = 0;
		}
		// no patient in the intent: the backend's answer names none
		activity.findViewById(R.id.rb_invite_three).performClick();
		// Both the patient's and the single discussion's answers must arrive before the dialog is
		// checked.
		answered("当前患者返回信息--", 1);
		answered("获取单个讨论组信息--", 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSystemsDoctorsOnlyForADiscussionOfAConsultationPatient() {
		InviteActivity ofMyPatient = invite("1");
		// Type 1 hides the system's doctors tab; type 0 shows it.
		assertEquals(View.GONE, ofMyPatient.findViewById(R.id.rb_invite_two).getVisibility());
		InviteActivity activity = invite("0");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_invite_two).getVisibility());
		// tab one listed before the switch, or its answer finds no activity
		TestSupport.waitUntil(() -> list(ofMyPatient).getAdapter() != null && list(activity).getAdapter() != null);
		activity.findViewById(R.id.rb_invite_two).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = doctor(activity, "周伟");
		// Doctor 1002 is already a member of DISCUSSION, so his row offers removal and shows his
		// organization.
		assertEquals("第一人民医院", text(row, R.id.tv_invite_organization));
		assertEquals("移除讨论组", text(row, R.id.tv_invite_ischoice));
	}

	/**
	 * Doctor 1002 (no colleague in his organization, so tab one lists none) invites the patient of
	 * the discussion he started, then removes him.
	 */
	@Test
	public void thePatientIsInvitedThenRemoved() {
		// Both userId and token are switched to 1002, the starter of OTHERS_DISCUSSION.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1002")
				.putString("token", "token-1002").commit();
		CollabTest.connect("token-1002");
		InviteActivity activity = patientTab();
		TestSupport.waitUntil(() -> text(activity, R.id.tv_invite_ischoice).equals("邀请讨论"));
		// Name, sex and age of patient 2003, joined by spaces.
		assertEquals("赵强 男 67", text(activity, R.id.tv_invite_name) + " " + text(activity, R.id.tv_invite_sex) + " "
				+ text(activity, R.id.tv_invite_age));
		Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		// On the patient tab the fragment itself, not an adapter, holds the names.
		TestSupport.waitUntil(() -> CollabTest.field(tab, "nameList") != null);
		tap(activity.findViewById(R.id.tv_invite_ischoice));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		// 2003 is added to the IM discussion and appended to its title after "、".
		assertTrue(CollabTest.discussion(CollabTest.OTHERS_DISCUSSION).getMembers().contains("2003"));
		assertEquals("周伟、 小魔助手、 陈静、赵强", CollabTest.discussion(CollabTest.OTHERS_DISCUSSION).getConversationTitle());
		answered("邀请我的患者返回信息--", 1);

		InviteActivity again = patientTab();
		TestSupport.waitUntil(() -> text(again, R.id.tv_invite_ischoice).equals("移除讨论组"));
		tap(again.findViewById(R.id.tv_invite_ischoice));
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(CollabTest.discussion(CollabTest.OTHERS_DISCUSSION).getMembers().contains("2003"));
		// The log count reaches 2 across both screens.
		answered("邀请我的患者返回信息--", 2);
	}

	/** The patient tab of the discussion 1002 started, once tab one has listed no one. */
	private static InviteActivity patientTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class)
				.putExtra("groupId", CollabTest.OTHERS_DISCUSSION).putExtra("familyUserId", "2003")
				.putExtra("discussionGroupType", "1");
		InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
		// Tab one's list must be filled before the tab switch below.
		TestSupport.waitUntil(() -> list(activity).getAdapter() != null);
		activity.findViewById(R.id.rb_invite_three).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(InviteActivity activity, int id) {
		// The first view with that id in the whole activity, which on the patient tab is its
		// single row.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
