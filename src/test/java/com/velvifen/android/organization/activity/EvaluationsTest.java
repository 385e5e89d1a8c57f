/*
 * Robolectric tests for the doctor-evaluation screens, run against the backend that TestSupport
 * starts and signs into before each test. myComments builds MyCommentActivity and waits for its
 * first page. The tests then read its header fields, page the list through ConsultTest.pull,
 * follow a row click into MyCommentDetailActivity, and post a rating from MyEvaluation. Tests that
 * set the static BackendServer.outage put it back to 0 in a finally block, because the field would
 * otherwise carry over into later tests' requests.
 */
package com.velvifen.android.organization.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The families' evaluations of the doctor (我的评价) and a family rating a doctor (MyEvaluation). */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest {

	/**
	 * Runs before every test, so each screen opens with the backend running and a user signed in.
	 */
	@Before
	public void signIn() {
		TestSupport.startBackend();
		TestSupport.signIn();
	}

	private static String text(Activity activity, int id) {
		// Casts the view to TextView, so it only works for ids that name a TextView; the
		// CharSequence is turned into a String so it can be joined and compared.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens 我的评价 and waits for its first page of rows (from position 2, after both headers). */
	private static ListView myComments(int rows) {
		MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_my_commment)).getRefreshableView();
		// Positions 0 and 1 hold the two headers, rows start at 2, and one more position follows
		// the last row. For 5 rows that gives 8. A missing adapter or a partial count keeps the
		// wait going.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 3);
		return list;
	}

	@Test
	public void myEvaluationsShowTheDoctorsStandingAndEachEvaluationOpensWithItsScores() {
		ListView list = myComments(5);
		// The list was inflated by the activity, so its context is the activity itself.
		MyCommentActivity activity = (MyCommentActivity) list.getContext();
		// The ten header fields are joined with single spaces, so one assertion checks all of them
		// and their order.
		assertEquals("陈静 主治医师 康复医院 3名 2名 6分 4.6分 6 12 58",
				String.join(" ", text(activity, R.id.tv_dinfo_name), text(activity, R.id.tv_dinfo_zc),
						text(activity, R.id.tv_dinfo_hospital), text(activity, R.id.tv_dinfo_sort),
						text(activity, R.id.tv_dinfo_sortOfThisMonth), text(activity, R.id.tv_dinfo_score),
						text(activity, R.id.tv_dinfo_scoreOfThisMonth), text(activity, R.id.tv_dinfo_appraise),
						text(activity, R.id.tv_dinfo_acticle), text(activity, R.id.tv_dinfo_consulting)));

		activity.findViewById(R.id.ll_showDialog).performClick();
		// getLatestAlertDialog returns the most recently created AlertDialog, which here is the
		// one the click opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("陈静", shadowOf(dialog).getTitle().toString());
		assertEquals("脑卒中康复", ((TextView) dialog.findViewById(R.id.tv_good)).getText().toString());
		assertEquals("从事神经康复十年。", ((TextView) dialog.findViewById(R.id.tv_introduction)).getText().toString());

		// The next page ends with the oldest evaluation.
		ConsultTest.pull((PullToRefreshListView) activity.findViewById(R.id.lv_my_commment), false);
		// A count above 8 (5 rows plus the 3 fixed positions) shows that the next page was
		// appended.
		TestSupport.waitUntil(() -> list.getAdapter().getCount() > 5 + 3);
		// Rows are read from position 2, after the headers, so the last name is the last row
		// loaded.
		List<String> names = PatientsTest.shown(list, 2, R.id.tv_comment_row_name);
		assertEquals("李华", names.get(names.size() - 1));

		// The last row sits at count - 2, because one position follows it. Its click starts the
		// detail screen with that evaluation's id.
		list.performItemClick(null, list.getAdapter().getCount() - 2, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("8001", intent.getStringExtra("doctorAppraiseId"));
		// The detail screen is built from the captured intent, so it loads the same evaluation.
		// Its fields fill in asynchronously, hence the wait on the name.
		MyCommentDetailActivity detail = Robolectric.buildActivity(MyCommentDetailActivity.class, intent).setup().get();
		TestSupport.waitUntil(() -> text(detail, R.id.tv_commentdetail_name).length() > 0);
		assertEquals("李华 女 32 康复医院 5分 4分 陈医生很耐心，父亲恢复得不错。",
				String.join(" ", text(detail, R.id.tv_commentdetail_name), text(detail, R.id.tv_commentdetail_sex),
						text(detail, R.id.tv_commentdetail_age), text(detail, R.id.tv_commentdetail_jgmc),
						text(detail, R.id.tv_commentdetail_score1), text(detail, R.id.tv_commentdetail_score2),
						text(detail, R.id.tv_commentdetail_content)));
		// The scores are also checked on the RatingBars, with a delta of 0 so they must match
		// exactly.
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.rb_commentdetail_score1)).getRating(), 0);
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_commentdetail_score2)).getRating(), 0);
	}

	/** After a first load that can't be read a pull-down shows page 1; a failed pull-up ends and keeps its page. */
	@Test
	public void myEvaluationsReloadPageOneAndKeepTheirPage() {
		try {
			BackendServer.outage = 200;
			MyCommentActivity activity = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
			PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.lv_my_commment);
			ListView list = view.getRefreshableView();
			// The first load's request has ended once its progress dialog is no longer showing.
			TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			BackendServer.outage = 0;
			// With the outage cleared, a pull-down must load page 1 in full: 5 rows, 8 positions.
			ConsultTest.pull(view, true);
			TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 3);
			BackendServer.outage = 503;
			ConsultTest.pull(view, false);
			// Under the 503 outage, the pull-up is only waited out until refreshing stops; its
			// rows never arrive.
			TestSupport.waitUntil(() -> !view.isRefreshing());
			BackendServer.outage = 0;
			ConsultTest.pull(view, false);
			// After the failed pull-up, the next one still grows the list past 8.
			TestSupport.waitUntil(() -> list.getAdapter().getCount() > 5 + 3);
			ConsultTest.pull(view, true);
			// A pull-down replaces the list rather than appending, so the count falls back to
			// exactly 8.
			TestSupport.waitUntil(() -> list.getAdapter().getCount() == 5 + 3);
		} finally {
			BackendServer.outage = 0;
		}
	}

	/** Doctor 1002 has no standing and no evaluation yet: the family's is his first, and counts. */
	@Test
	public void aFamilyRatesTheDoctorAndTheDoctorSeesIt() {
		// The doctor and family ids travel as string extras, which MyEvaluation reads on start.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEvaluation.class).putExtra("doctorId", "1002")
				.putExtra("userId", "3003");
		MyEvaluation activity = Robolectric.buildActivity(MyEvaluation.class, intent).setup().get();
		// The doctor's details load asynchronously; a non-empty name marks the answer as shown.
		TestSupport.waitUntil(() -> text(activity, R.id.tv_doctor_name).length() > 0);
		assertEquals("周伟 康复治疗师 第一人民医院 0 31 5 骨关节康复 擅长关节术后康复。",
				String.join(" ", text(activity, R.id.tv_doctor_name), text(activity, R.id.tv_doctor_office),
						text(activity, R.id.tv_hospital), text(activity, R.id.tv_Evaluation_num),
						text(activity, R.id.tv_Recommend_num), text(activity, R.id.tv_article_num),
						text(activity, R.id.Tv_Strong_point_values), text(activity, R.id.Tv_introduction_values)));

		((RatingBar) activity.findViewById(R.id.rb_satisfaction)).setRating(4);
		((RatingBar) activity.findViewById(R.id.rb_attitude)).setRating(5);
		((EditText) activity.findViewById(R.id.ed_evaluation)).setText(" 训练计划很细致 ");
		// The title bar's right button submits; the screen finishes only after a successful
		// answer, and the toast confirms it.
		activity.findViewById(R.id.TV_title_right).performClick();
		TestSupport.waitUntil(activity::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Switching the stored userId to the rated doctor makes MyCommentActivity open as that
		// doctor. commit writes synchronously, before the next screen reads the value.
		SharedPreferencesUtil.getWrite(RuntimeEnvironment.getApplication()).putString("userId", "1002").commit();
		// A single evaluation means 1 row, so 4 positions.
		ListView list = myComments(1);
		MyCommentActivity comments = (MyCommentActivity) list.getContext();
		assertEquals("0名 0名 0分 1", String.join(" ", text(comments, R.id.tv_dinfo_sort),
				text(comments, R.id.tv_dinfo_sortOfThisMonth), text(comments, R.id.tv_dinfo_scoreOfThisMonth),
				text(comments, R.id.tv_dinfo_appraise)));
		assertEquals("赵丽", PatientsTest.shown(list, 2, R.id.tv_comment_row_name).get(0));
		// The row shows both scores with two spaces between them.
		assertEquals("4分  5分", PatientsTest.shown(list, 2, R.id.tv_comment_row_scores).get(0));
		// The text was typed with leading and trailing spaces and comes back without them.
		assertEquals("训练计划很细致", PatientsTest.shown(list, 2, R.id.tv_comment_row_content).get(0));
	}
}
