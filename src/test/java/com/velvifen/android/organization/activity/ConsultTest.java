/*
 * Covers the notices list, the consultations list, the talk screen and the history screen for
 * doctor 1001 against the test backend. rows counts the adapter's own items, row returns the view
 * drawn on screen, and drawn builds a fresh one, so a test can tell a redrawn view from changed
 * data. pull scrolls to an edge and sends a drag, and settle runs the looper so that layout
 * catches up. Failure tests set the static BackendServer.outage inside try blocks that reset it.
 * Because failed loads add no rows, those tests wait for the progress dialog or the refresh to
 * end.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Notices and consultations with families, against the stand-in's seed for doctor 1001. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {

	@Before
	public void signIn() {
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	/** Rows of the list's own adapter (without the pull header and footer). */
	private static int rows(ListView list) {
		// The pull list wraps its adapter in a HeaderViewListAdapter that adds the header and
		// footer, so the wrapped adapter's count is the number of data rows. Before the first page
		// the adapter is null, and rows returns 0.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row view drawn for row (from 0) of a list with one header. */
	private static View row(ListView list, int row) {
		// getChildAt indexes only visible children. With one header and the list at the top, row 0
		// is child 1; if the first visible position is 1, row 0 is child 0.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Row (from 0) of a pull list drawn afresh by its adapter. */
	private static View drawn(ListView list, int row) {
		// Passing a null convertView makes the adapter build a new view from its current data, not
		// the recycled view that is on screen.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs the main looper 100 ms on, so that views are laid out again. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the list to its top (down) or end (up), pulls it on and lets go. */
	static void pull(PullToRefreshListView view, boolean down) {
		ListView list = view.getRefreshableView();
		for (int i = 0; i < 5; i++) {
			// Large scrolls, each followed by a settle so layout catches up, bring the list to its
			// first or last row before the drag starts.
			list.scrollListBy(down ? -10000 : 10000);
			settle();
		}
		float x = view.getWidth() / 2f;
		float from = view.getHeight() / 2f;
		// The moves go a tenth of the step, a fifth, then the whole step, and the release happens
		// at the whole step. For a pull up on a 1000-pixel view they land at 470, 440 and 200.
		float step = down ? 300 : -300;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, from + step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, from + step / 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, from + step, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, from + step, 0));
	}

	/** The screen the home tab's view id starts. */
	private static Intent fromHome(int id) {
		// Each call builds a new MainActivity and clicks the given view on it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void noticesPageAndAReadNoticeStaysRead() {
		Intent intent = fromHome(R.id.rl_title_left);
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		PullToRefreshListView view = activity.findViewById(R.id.lv_mymessage);
		ListView list = view.getRefreshableView();
		// The first page holds five notices and a pull up adds two. A second pull up finds
		// nothing, toasts and keeps seven rows, and a pull down brings back page one with five
		// rows.
		TestSupport.waitUntil(() -> rows(list) == 5);
		pull(view, false);
		TestSupport.waitUntil(() -> rows(list) == 7);
		pull(view, false);
		TestSupport.waitUntil(() -> !view.isRefreshing());
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(7, rows(list));
		pull(view, true);
		TestSupport.waitUntil(() -> !view.isRefreshing());
		assertEquals(5, rows(list));
		settle();

		// This is the on-screen view of the first notice. The same view object is checked again
		// after the dialog to show that its dot is hidden in place.
		View first = row(list, 0);
		assertEquals("李明", text(first, R.id.item_mymessage_type));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_mymessage_point).getVisibility());
		first.findViewById(R.id.item_mine_message_ll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("李明家属向您发起了新的咨询", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(View.GONE, first.findViewById(R.id.item_mymessage_point).getVisibility());
		// A freshly drawn row also lacks the dot, so the read is stored in the adapter's data and
		// not only in the on-screen view.
		assertEquals(View.GONE, drawn(list, 0).findViewById(R.id.item_mymessage_point).getVisibility());

		// The stand-in keeps it read: a pull-down reloads page 1 without its dot (pulled again should
		// the reload overtake the read).
		boolean[] reloaded = {false};
		TestSupport.waitUntil(() -> {
			if (view.isRefreshing()) {
				return false;
			}
			// reloaded is false on the first pass, so at least one pull down always happens before
			// the dot is checked. Any pass that still sees the dot pulls again.
			if (reloaded[0] && drawn(list, 0).findViewById(R.id.item_mymessage_point).getVisibility() == View.GONE) {
				return true;
			}
			reloaded[0] = true;
			pull(view, true);
			return false;
		});
		assertEquals(5, rows(list));
		// Only the opened notice is marked read, and the second one keeps its dot.
		assertEquals(View.VISIBLE, drawn(list, 1).findViewById(R.id.item_mymessage_point).getVisibility());
	}

	/** A first load that can't be read ends its progress; a pull that can't be read ends and keeps its page. */
	@Test
	public void noticesEndEveryFailedLoadAndKeepTheirPage() {
		try {
			BackendServer.outage = 200;
			MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
			PullToRefreshListView view = activity.findViewById(R.id.lv_mymessage);
			ListView list = view.getRefreshableView();
			// The failed first load adds no rows, so the test waits for the progress dialog to
			// close.
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			BackendServer.outage = 0;
			pull(view, true);
			TestSupport.waitUntil(() -> rows(list) == 5);
			settle();
			BackendServer.outage = 200;
			// This pull up fails, and the next one after the outage is cleared still reaches seven
			// rows, so the five rows already shown were kept.
			pull(view, false);
			TestSupport.waitUntil(() -> !view.isRefreshing());
			BackendServer.outage = 0;
			pull(view, false);
			TestSupport.waitUntil(() -> rows(list) == 7);
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void consultationsPageAndOpeningAnUnreadOneMarksItRead() {
		ActivityController<AdvisoryList> controller = Robolectric.buildActivity(AdvisoryList.class).setup();
		AdvisoryList activity = controller.get();
		PullToRefreshListView view = activity.findViewById(R.id.lv_advisory_list);
		ListView list = view.getRefreshableView();
		TestSupport.waitUntil(() -> rows(list) == 5);
		// Row 0 is drawn to check the family name, and row 1 is kept to check its message and
		// unread icon and to be tapped later.
		assertEquals("李明", text(drawn(list, 0), R.id.tv_Name));
		View zhao = drawn(list, 1);
		assertEquals("赵强", text(zhao, R.id.tv_Name));
		assertEquals("最近膝盖有点肿，还能继续练吗？", text(zhao, R.id.tv_Content));
		assertEquals(View.VISIBLE, zhao.findViewById(R.id.Iv_icon_true).getVisibility());
		assertEquals(View.GONE, drawn(list, 2).findViewById(R.id.Iv_icon_true).getVisibility());
		settle();
		pull(view, false);
		// A pull up adds a sixth consultation, so the test below must see the reload on resume
		// shrink the list back to five.
		TestSupport.waitUntil(() -> rows(list) == 6);

		// Position 2 is the second consultation because position 0 is the header.
		list.performItemClick(zhao, 2, 1);
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalkExpert.class.getName(), talk.getComponent().getClassName());
		// Joining the three extras with slashes lets one assertion check the doctor, family and
		// template answer ids.
		assertEquals("1001/2003/8006", talk.getStringExtra("DoctorUserId") + "/" + talk.getStringExtra("familyUserId")
				+ "/" + talk.getStringExtra("templateAnswerId"));
		// The test waits for the activity's read log, so the reload that pause and resume start
		// comes after the read was sent.
		TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("--ADVISORYLIST_READ--AdvisoryList").isEmpty());
		// Resuming reloads page one, which the wait for five rows shows. The consultation just
		// opened then draws without the unread icon.
		controller.pause().resume();
		TestSupport.waitUntil(() -> rows(list) == 5);
		assertEquals(View.GONE, drawn(list, 1).findViewById(R.id.Iv_icon_true).getVisibility());
	}

	@Test
	public void consultationsKeepTheirPageWhenAPullFails() {
		AdvisoryList activity = Robolectric.buildActivity(AdvisoryList.class).setup().get();
		PullToRefreshListView view = activity.findViewById(R.id.lv_advisory_list);
		ListView list = view.getRefreshableView();
		TestSupport.waitUntil(() -> rows(list) == 5);
		settle();
		try {
			BackendServer.outage = 503;
			// This pull fails, and the next one still reaches six rows, so the five rows already
			// shown were kept.
			pull(view, false);
			TestSupport.waitUntil(() -> !view.isRefreshing());
			BackendServer.outage = 0;
			pull(view, false);
			TestSupport.waitUntil(() -> rows(list) == 6);
		} finally {
			BackendServer.outage = 0;
		}
	}

	/** A first load that can't be read ends its progress; failed pulls end and keep their page. */
	@Test
	public void talkEndsEveryFailedLoadAndKeepsItsPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkExpert.class).putExtra("DoctorUserId", "1001")
				.putExtra("familyUserId", "2001").putExtra("templateAnswerId", "8004");
		try {
			BackendServer.outage = 200;
			TalkExpert activity = Robolectric.buildActivity(TalkExpert.class, intent).setup().get();
			PullToRefreshListView view = activity.findViewById(R.id.lv_talk);
			ListView list = view.getRefreshableView();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			BackendServer.outage = 0;
			// The talk screen's first page arrives on a pull up once the outage is cleared.
			pull(view, false);
			TestSupport.waitUntil(() -> rows(list) == 5);
			settle();
			BackendServer.outage = 503;
			// A pull down asks for older messages. It fails first and then succeeds, and the
			// success gives more than five rows.
			pull(view, true);
			TestSupport.waitUntil(() -> !view.isRefreshing());
			BackendServer.outage = 0;
			pull(view, true);
			TestSupport.waitUntil(() -> rows(list) > 5);
			BackendServer.outage = 200;
			// With the outage back, both a pull down and a pull up must end their refresh.
			pull(view, true);
			TestSupport.waitUntil(() -> !view.isRefreshing());
			pull(view, false);
			TestSupport.waitUntil(() -> !view.isRefreshing());
		} finally {
			BackendServer.outage = 0;
		}
	}

	@Test
	public void talkPagesBackShowsTemplateAnswersTakesAReplyAndEndsOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkExpert.class).putExtra("DoctorUserId", "1001")
				.putExtra("familyUserId", "2001").putExtra("templateAnswerId", "8004");
		TalkExpert activity = Robolectric.buildActivity(TalkExpert.class, intent).setup().get();
		PullToRefreshListView view = activity.findViewById(R.id.lv_talk);
		ListView list = view.getRefreshableView();
		TestSupport.waitUntil(() -> rows(list) == 5);
		settle();
		// The pull down adds two older messages at the top, so row 0 becomes the family's opening
		// question.
		pull(view, true);
		TestSupport.waitUntil(() -> rows(list) == 7);
		View question = drawn(list, 0);
		assertEquals("我父亲脑梗三个月，走路还是拖着左腿，在家该怎么练？", text(question, R.id.item_talk_text));
		// Tapping the question starts AdvisoryShow, which is built from that intent and shows the
		// family's form answers.
		question.findViewById(R.id.item_talk_text).performClick();
		AdvisoryShow show = Robolectric.buildActivity(AdvisoryShow.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("患者：李明，男，58岁", text(show.getWindow().getDecorView(), R.id.tv_basic_message_q1));
		assertEquals("想了解：居家步行训练", text(show.getWindow().getDecorView(), R.id.tv_basic_message_q5));

		EditText input = activity.findViewById(R.id.ed_talk_editt);
		input.setText("喝水时低头小口吞咽。");
		activity.findViewById(R.id.btn_talk_send).performClick();
		// After a reply is sent, the list is back to five rows with the reply last. The wait
		// checks both conditions together because the reload is asynchronous, and the input box is
		// cleared.
		TestSupport.waitUntil(() -> rows(list) == 5 && "喝水时低头小口吞咽。".equals(text(drawn(list, 4), R.id.item_talk_text)));
		assertEquals("", input.getText().toString());

		activity.findViewById(R.id.btn_talk_end).performClick();
		TestSupport.waitUntil(activity::isFinishing);
		assertEquals("咨询已结束", ShadowToast.getTextOfLatestToast());
		// A second screen for the same consultation gets a different toast when it tries to end
		// it, and it stays open.
		TalkExpert again = Robolectric.buildActivity(TalkExpert.class, intent).setup().get();
		again.findViewById(R.id.btn_talk_end).performClick();
		TestSupport.waitUntil(() -> "咨询已被结束".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void historyListsTheFamilysConsultationsAndARowOpensTheirTalk() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryAdvisory.class)
				.putExtra("ExpertHisUserId", "2001");
		HistoryAdvisory activity = Robolectric.buildActivity(HistoryAdvisory.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.iv_history_advisory);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		// The history list has no pull header, so its two rows sit at positions 0 and 1.
		assertEquals(2, list.getAdapter().getCount());
		View older = list.getAdapter().getView(1, null, list);
		assertEquals("陈静", text(older, R.id.item_history_name));
		assertEquals("我父亲脑梗三个月，走路还是拖着左腿，在家该怎么练？", text(older, R.id.item_history_message));

		// Tapping the second history row opens that consultation's talk, and its first page loads
		// five rows.
		list.performItemClick(older, 1, 0);
		Intent talk = shadowOf(activity).getNextStartedActivity();
		assertEquals(TalkExpert.class.getName(), talk.getComponent().getClassName());
		TalkExpert expert = Robolectric.buildActivity(TalkExpert.class, talk).setup().get();
		ListView talkList = ((PullToRefreshListView) expert.findViewById(R.id.lv_talk)).getRefreshableView();
		TestSupport.waitUntil(() -> rows(talkList) == 5);
	}

	@Test
	public void historyThatCannotBeReadEndsItsProgress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryAdvisory.class)
				.putExtra("ExpertHisUserId", "2001");
		try {
			BackendServer.outage = 200;
			// Only the dialog is waited on, so the activity itself is not kept.
			Robolectric.buildActivity(HistoryAdvisory.class, intent).setup();
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			BackendServer.outage = 0;
		}
	}
}
