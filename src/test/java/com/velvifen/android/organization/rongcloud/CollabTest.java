/*
 * Tests the collaborative diagnosis screens against the test backend, signed in as doctor 1001 and
 * connected to the IM before each test. XieTongActivity's tabs list discussions, consultation
 * patients and paged own patients; tapping a patient creates an IM discussion and opens its
 * ConversationActivity, whose starter sees an invite button leading to the invite screen. The
 * static helpers here (connecting, discussion lookup, chat launch, view search, synthetic pulls,
 * log and reflection waits) are shared with the other tests of this package. BackendServer.outage
 * is static, so each test that sets it resets it in a finally block.
 */
package com.velvifen.android.organization.rongcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.activity.CaseBrowse;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import backend.BackendServer;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** Collaborative diagnosis (home tile 协同): its tabs, starting a discussion, and the discussion chat. */
@RunWith(RobolectricTestRunner.class)
public class CollabTest {

	/**
	 * The discussion doctor 1001 started, so his chat shows the invite button; OTHERS_DISCUSSION
	 * has another starter (1002 in InviteTest), and for it the button is hidden.
	 */
	static final String DISCUSSION = "5f0c2d4e-7b1a-4c3e-9d8f-2a6b1c0e9f31";
	static final String OTHERS_DISCUSSION = "8e3b6a10-2c4d-4f7e-a1b9-5d2e7c3f4a60";

	/** Doctor 1001 signed in, his home tab seen (name, public account) and the IM connected. */
	@Before
	public void signInAndConnect() {
		TestSupport.startBackend();
		TestSupport.signIn();
		// The name becomes the title of new discussions and the sender shown for sent messages;
		// publicId becomes the second member of each new discussion, as startDiscussion checks.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("name", "陈静")
				.putString("publicId", "9001").commit();
		connect("token-1001");
	}

	static void connect(String token) {
		// An incorrect-token or error callback fails the test by throwing; a token the IM accepts,
		// even one for a user in no discussion, just succeeds.
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				throw new AssertionError();
			}

			@Override
			public void onSuccess(String userId) {
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				throw new AssertionError();
			}
		});
	}

	static Conversation discussion(String id) {
		// Scans the client's discussion conversations for an exact id match; null when none
		// matches, which is how a test sees that a discussion was left.
		for (Conversation conversation : RongIM.getInstance().getRongIMClient().getConversations(Conversation.ConversationType.DISCUSSION)) {
			if (conversation.getTargetId().equals(id)) {
				return conversation;
			}
		}
		return null;
	}

	static ConversationActivity chat(String type, String targetId, String title) {
		Uri uri = Uri.parse("rong://com.velvifen.android.organization/conversation/" + type).buildUpon()
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		return Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
	}

	/** The rows of a list of plain texts (the IM kit's lists). */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row's text is the adapter item's toString, so comparisons depend on how the IM
		// kit's items print.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		return rows;
	}

	/** The views of that class under view, in layout order. */
	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Pre-order walk, the view itself before its children and the children in index order, so
		// get(0) is the first match a depth-first search reaches.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		// The ViewGroup check sits in the loop condition, so a leaf view ends the walk right after
		// its own type test.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The chat's button of that text (send and the extension panel's). */
	static Button button(View chat, String text) {
		for (Button button : all(chat, Button.class)) {
			if (button.getText().toString().equals(text)) {
				return button;
			}
		}
		// No button of exactly that text exists: the failure message carries the text that was
		// looked for.
		throw new AssertionError(text);
	}

	/** The patients' names in rows from to to - 1 of the list's adapter. */
	private static List<String> names(ListView list, int from, int to) {
		List<String> names = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			// getView with a null convertView binds a fresh row for position i; positions include
			// any extra rows of the adapter, so callers pass 1 to skip the first row of a
			// pull-to-refresh list.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_patient_row_name)).getText().toString());
		}
		return names;
	}

	/** Pulls the list down from its top as a finger would. */
	static void pull(PullToRefreshListView list) {
		// All events share the down time t and x 50; each move is stamped y ms after t, so the
		// list sees a steady drag from y 10 to 800 in 40 moves before the up at t + 900.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	static void waitForLog(String tag) {
		// Passes as soon as any line was logged under the tag; logs pile up over a test, so a
		// second wait on the same tag returns at once unless the caller counts lines.
		TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
	}

	/** The value of the object's private field, which an answer of the backend fills. */
	static Object field(Object object, String name) {
		try {
			// getDeclaredField finds only fields declared by the object's own class, not inherited
			// ones; a missing field or refused access becomes an AssertionError.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits until the discussion chat's own answers arrived: whether he started it (the progress
	 * dialog its onCreate showed is gone) and its patient (familyUserId).
	 */
	static void answered(ConversationActivity chat) {
		// The dialog is taken before waiting, so this must be called after onCreate showed it and
		// before any other dialog opens; a later dialog would be the one watched.
		Dialog sponsor = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !sponsor.isShowing() && field(chat, "familyUserId") != null);
	}

	@Test
	public void theTabsAndTheDiscussionListWithTheMembersNames() {
		XieTongActivity activity = Robolectric.buildActivity(XieTongActivity.class).setup().get();
		// Runs the tasks already posted on the main looper so the discussion list is filled before
		// its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = all(activity.findViewById(R.id.rong_content), ListView.class).get(0);
		assertEquals("[陈静、小魔助手、周伟 (1), 周伟、小魔助手、陈静, 康复医院康复科]", rows(list).toString());
		// The members' names arrive asynchronously; waiting for 1002 in the cache keeps both name
		// checks from running before the answer.
		TestSupport.waitUntil(() -> RongContext.getInstance().getUserInfoCache().containsKey("1002"));
		assertEquals("周伟", RongContext.getInstance().getUserName("1002"));
		assertEquals("小魔助手", RongContext.getInstance().getUserName("9001"));

		list.performItemClick(null, 0, 0);
		Uri opened = shadowOf(activity).getNextStartedActivity().getData();
		assertEquals("/conversation/discussion", opened.getPath());
		assertEquals(DISCUSSION, opened.getQueryParameter("targetId"));

		int[] tabs = { R.id.rb_xietong_two, R.id.rb_xietong_three, R.id.rb_xietong_one };
		Class<?>[] pages = { XieTongTwoFragment.class, XieTongThreeFragment.class, XieTongOneFragment.class };
		// Expected row counts for tabs two, three and one in click order; the 5 + 2 is five
		// patients plus the two extra rows of the pull-to-refresh list.
		int[] counts = { 3, 5 + 2, 3 };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			// a tab's list must be filled before the next switch, or its answer finds no activity
			int tab = i;
			TestSupport.waitUntil(() -> {
				View page = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
				List<ListView> lists = page == null ? new ArrayList<ListView>() : all(page, ListView.class);
				// The page view is null until the new fragment has created it, and the adapter
				// null until its answer arrived; both count as not yet filled.
				return !lists.isEmpty() && lists.get(0).getAdapter() != null && lists.get(0).getAdapter().getCount() == counts[tab];
			});
			assertEquals(pages[i], activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getClass());
		}
	}

	/** Tab two and back to tab one, then the screen turned: one tab shows, with one conversation list. */
	@Test
	public void aTurnedScreenShowsOneTabAndOneConversationList() {
		ActivityController<XieTongActivity> controller = Robolectric.buildActivity(XieTongActivity.class).setup();
		controller.get().findViewById(R.id.rb_xietong_two).performClick();
		// Tab two's list must have its adapter before switching back, for the same reason as in
		// the tabs test.
		TestSupport.waitUntil(() -> controller.get().findViewById(R.id.lv_patient) != null
				&& ((ListView) controller.get().findViewById(R.id.lv_patient)).getAdapter() != null);
		controller.get().findViewById(R.id.rb_xietong_one).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate runs a configuration change: the old activity is destroyed and a new one is
		// restored from its saved state.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one child per container: a restored fragment plus a freshly added one would show
		// as two.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fl_content)).getChildCount());
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.rong_content)).getChildCount());
	}

	/** The main screen's discussion list, once it has asked the members' names (unreadable here). */
	private static XieTongActivity unreadableAnswers() {
		// The outage stays set after return, so each caller resets it to 0 in a finally block,
		// since the static value would otherwise reach later tests.
		BackendServer.outage = 200;
		XieTongActivity activity = Robolectric.buildActivity(XieTongActivity.class).setup().get();
		// Returns only once the answer about the discussion list's patients has been logged, so
		// the tab clicks that follow start from a loaded activity.
		waitForLog("获取讨论组病人返回信息--");
		return activity;
	}

	@Test
	public void anUnreadableConsultationListEndsTheProgress() {
		try {
			unreadableAnswers().findViewById(R.id.rb_xietong_two).performClick();
			waitForLog("会诊患者返回信息--");
			// With the outage still at 200, the consultation tab's answer has been logged and its
			// progress dialog must be dismissed all the same.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BackendServer.outage = 0;
		}
	}

	/**
	 * My patients: an unreadable first page and second page, a failed second page, then the second
	 * page listed by the next pull.
	 */
	@Test
	public void myPatientsAfterUnreadableAndFailedAnswers() {
		try {
			XieTongActivity activity = unreadableAnswers();
			activity.findViewById(R.id.rb_xietong_three).performClick();
			waitForLog("我的患者返回信息--");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_patient);
			pull(ptr);
			// The pull asks for the next page; two lines under the tag mean both answers, the
			// first page's and the pulled page's, came back.
			TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("我的患者返回信息--").size() == 2);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(ptr.isRefreshing());
			// An outage of 503 gives the failed answer; the test only needs that pull to end with
			// the list no longer refreshing.
			BackendServer.outage = 503;
			pull(ptr);
			TestSupport.waitUntil(() -> !ptr.isRefreshing());
			BackendServer.outage = 0;
			pull(ptr);
			ListView list = ptr.getRefreshableView();
			// 2 + 2 is the two patients of the page listed by this pull plus the list's two extra
			// rows, so the earlier unreadable and failed pages added no rows.
			TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
			// Rows 1 and 2, past the leading extra row.
			assertEquals("[周杰, 吴敏]", names(list, 1, 3).toString());
		} finally {
			BackendServer.outage = 0;
		}
	}

	/**
	 * Taps row position of the patient list, which creates a discussion and opens its chat; returns
	 * the invite screen's intent of that chat once the backend holds the discussion.
	 */
	private static Intent startDiscussion(Activity activity, ListView list, int position) {
		// position serves as both the position and the row id; the click queues the intent for the
		// new discussion's chat, which is then built into a ConversationActivity below.
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String id = intent.getData().getQueryParameter("targetId");
		assertEquals("陈静", intent.getData().getQueryParameter("title"));
		// A new discussion starts with two members: the signed-in doctor 1001 and the publicId
		// 9001 written in signInAndConnect.
		assertEquals("[1001, 9001]", discussion(id).getMembers().toString());
		// Waits for the backend to record the discussion before the chat activity is created from
		// the same intent.
		waitForLog("提交讨论组列表返回信息--");

		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		answered(chat);
		View invite = chat.findViewById(R.id.iv_title_right);
		// Visible because the signed-in doctor started this discussion.
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("groupId"));
		return next;
	}

	@Test
	public void aConsultationPatientStartsADiscussionOfKindZero() {
		XieTongActivity activity = Robolectric.buildActivity(XieTongActivity.class).setup().get();
		activity.findViewById(R.id.rb_xietong_two).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.lv_patient) != null
				&& ((ListView) activity.findViewById(R.id.lv_patient)).getAdapter() != null);
		ListView list = (ListView) activity.findViewById(R.id.lv_patient);
		List<String> shown = names(list, 0, 3);
		// Compared as sets because the order of the three rows is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("赵强", "王芳", "李明")), new HashSet<String>(shown));

		// The row index of that patient is passed directly, since this plain ListView has no extra
		// rows.
		Intent invite = startDiscussion(activity, list, shown.indexOf("王芳"));
		assertEquals("2002", invite.getStringExtra("familyUserId"));
		assertEquals("0", invite.getStringExtra("discussionGroupType"));
	}

	@Test
	public void myPatientsComeFiveAPageAndStartADiscussionOfKindOne() {
		XieTongActivity activity = Robolectric.buildActivity(XieTongActivity.class).setup().get();
		activity.findViewById(R.id.rb_xietong_three).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_patient);
		ListView list = ptr.getRefreshableView();
		// First page: five patients plus the two extra rows.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		pull(ptr);
		// The pull appends a second page of two patients, so rows 6 and 7 are the new patients,
		// after rows 1 to 5 of page one.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() == 7 + 2);
		assertEquals("[周杰, 吴敏]", names(list, 6, 8).toString());

		// Position 7 is the second patient of page two, whose id the invite intent carries.
		Intent invite = startDiscussion(activity, list, 7);
		assertEquals("2007", invite.getStringExtra("familyUserId"));
		assertEquals("1", invite.getStringExtra("discussionGroupType"));
	}

	@Test
	public void theDiscussionChatSendsShowsTheCaseAndIsLeft() {
		ConversationActivity activity = chat("discussion", DISCUSSION, "陈静、小魔助手、周伟");
		assertEquals("协同诊疗", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		View view = activity.getSupportFragmentManager().findFragmentById(R.id.conversations).getView();
		ListView messages = all(view, ListView.class).get(0);
		// Waits for the history from the backend; the message sent below is then the third row,
		// index 2.
		TestSupport.waitUntil(() -> rows(messages).contains("周伟: 建议先加强髋外展肌力，再练上下台阶。"));
		all(view, EditText.class).get(0).setText("下周二复评后再讨论。");
		button(view, "发送").performClick();
		assertEquals("陈静: 下周二复评后再讨论。", rows(messages).get(2));

		// The invite button and the medical card depend on the discussion's answers, so they are
		// checked only after answered.
		answered(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_title_right).getVisibility());
		// The card opens the case of the discussion's patient, 2001.
		activity.findViewById(R.id.ll_medical_card).performClick();
		Intent card = shadowOf(activity).getNextStartedActivity();
		assertEquals(CaseBrowse.class.getName(), card.getComponent().getClassName());
		assertEquals("2001", card.getStringExtra("userId"));

		// Leaving removes the discussion from the client, so discussion() returns null afterwards.
		button(view, "退出").performClick();
		// Runs the posted tasks so the toast and the finish are visible before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(null, discussion(DISCUSSION));
	}

	@Test
	public void aDiscussionOpensUnderATurkishLocale() {
		Locale locale = Locale.getDefault();
		// The Turkish locale changes the default-locale case mapping of i and I; the previous
		// default is restored in finally so later tests run under it again.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			ConversationActivity activity = chat("discussion", DISCUSSION, "陈静、小魔助手、周伟");
			assertEquals("协同诊疗", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void onlyTheStarterMayInviteAndAPrivateChatHasNoCase() {
		ConversationActivity others = chat("discussion", OTHERS_DISCUSSION, "周伟、小魔助手、陈静");
		// OTHERS_DISCUSSION was not started by 1001: the invite button ends up hidden once its
		// answers arrive, while the medical card still shows.
		TestSupport.waitUntil(() -> others.findViewById(R.id.iv_title_right).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, others.findViewById(R.id.ll_medical_card).getVisibility());

		ConversationActivity privateChat = chat("private", "2001", "李明");
		// A private chat's title is built around the title parameter, and the chat has neither an
		// invite button nor a medical card.
		assertEquals("与李明对话中", ((TextView) privateChat.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, privateChat.findViewById(R.id.iv_title_right).getVisibility());
		assertEquals(View.GONE, privateChat.findViewById(R.id.ll_medical_card).getVisibility());
	}
}
