/*
 * Shows a doctor's profile and lets the user rate that doctor and submit a written review.
 * onCreate reads doctorId and userId from the Intent extras, looks up the views, fetches the
 * profile and wires the two rating bars. The profile response is parsed into the shared abn bean;
 * addData copies it into the TextViews, and dialog later reads it for the full summary. Tapping
 * the right title text calls submit, which posts both ratings and the trimmed text with the same
 * two ids and closes the screen once the request succeeds.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.AssessBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back icon, the submit text, the unfold icon and the review
 * box; onClick routes between them by view id.
 */
public class MyEvaluation extends Activity implements View.OnClickListener {

	private ImageView mIvTitleLeft;
	private TextView mTvTitleCenter;
	private ImageView mIvTitleRight;
	private TextView mTvTitleRight;

	private RatingBar rbSatisfaction;
	private TextView tvSatisfaction;

	private RatingBar rbAttitude;
	private TextView tvAttitude;

	/**
	 * Both ids come from the starting Intent and are sent with the profile request and with the
	 * submission.
	 */
	private String doctorId, userId;
	private TextView tvDoctorName;
	private TextView tvDoctorOffice;// 医生职位
	private TextView tvHospital;// 医院
	private TextView tvEvaluationNum;// 累计评价语人数
	private TextView tvRecommendNum;// 累计推荐人数
	private TextView tvArtCount;// 累计文章数
	private TextView tvStrongPoint;// 特长
	private TextView tvIntroduction;// 简介
	private ImageView imgUnfold;
	private EditText edEvaluation;
	/**
	 * One bean reused for every parsed profile entry; dialog reads its summary once a response has
	 * been applied.
	 */
	private AssessBean abn = new AssessBean();

	private RelativeLayout mRlTitleBarLeft;
	private RelativeLayout mRlTitleBarCenter;
	private RelativeLayout mRlTitleBarRight;
	// 我自己的头像
		private ImageView ivMineIco;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_evaluation);
		AgentApp.getInstance().addActivity(this);
		// The starting Intent is expected to carry extras holding doctorId and userId.
		Bundle b = getIntent().getExtras();
		doctorId = b.getString("doctorId");
		userId = b.getString("userId");
		Toast.makeText(this,
				"医生评价：doctorId：" + doctorId + "userId：" + userId,
				1000).show();
		// initView must run before the profile request, because addData writes into the TextViews
		// it looks up.
		initView();
		getData();
		// The rating bars are looked up here rather than in initView; submit reads them, and they
		// are set before any tap can reach the submit text.
		initRatingBar();
		
	}

	@Override
	public void onClick(View v) {
		// Taps on the review box also arrive here and fall to the default branch, so they do
		// nothing.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.TV_title_right:// 提交
			submit();
			break;
		case R.id.img_unfold:// 简介详情
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the doctor's profile for this user and doctor, then passes the parsed result to
	 * addData.
	 */
	private void getData() {
		 
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("doctorId", doctorId));
		HttpUtil.init("SIGN_KEY_PLACEHOLDER");
		HttpUtil.request(MyEvaluation.this, ConfigString.ASSESSEVALUATION,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("--ASSESSEVALUTUON--", responseDataJson);
						try {
							JSONObject root = new JSONObject(responseDataJson);
							// getString returns the array's text even when list is a real JSON
							// array, so it is parsed again on the next line.
							String content = root.getString("list");
							JSONArray jsonArray = new JSONArray(content);
							// Every entry writes into the same abn, so with several entries the
							// last one's values are shown; an empty array leaves abn unchanged and
							// addData still runs.
							for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject abobject = jsonArray
											.getJSONObject(i);
									abn.setName(abobject.getString("name"));
									abn.setIcon(abobject.getString("icon"));
									abn.setPosition(abobject.getString("position"));
									abn.setOrganization(abobject.getString("organization"));
									// The counts arrive as strings and are converted with
									// Integer.valueOf, so "12" becomes 12.
									abn.setConsultCount(Integer.valueOf(abobject.getString("consultCount")));
									abn.setAppraiseCount(Integer.valueOf(abobject.getString("appraiseCount")));
									abn.setArtcount(abobject.getString("artcount"));
									abn.setSpeciality(abobject.getString("speciality"));
									abn.setSummary(abobject.getString("summary"));
								}
								addData(abn);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {

					}
				});
	}

	private void addData(AssessBean abn) {
		tvDoctorName.setText(abn.getName());
		tvDoctorOffice.setText(abn.getPosition());
		tvHospital.setText(abn.getOrganization());
		// Appending an empty string turns the int counts into text, so 12 shows as "12"; the
		// recommend view shows consultCount.
		tvEvaluationNum.setText(abn.getAppraiseCount() + "");
		tvRecommendNum.setText(abn.getConsultCount() + "");
		tvArtCount.setText(abn.getArtcount());
		tvStrongPoint.setText(abn.getSpeciality());
		tvIntroduction.setText(abn.getSummary());
	}

	/**
	 * Looks up the title bar and profile views and registers this activity as their click
	 * listener; the right title image is hidden so that the text 提交 serves as the submit button.
	 */
	private void initView() {
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("医生评价");

		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleLeft.setOnClickListener(this);

		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleRight.setVisibility(View.GONE);

		mTvTitleRight = (TextView) findViewById(R.id.TV_title_right);
		mTvTitleRight.setVisibility(View.VISIBLE);
		mTvTitleRight.setText("提交");
		mTvTitleRight.setOnClickListener(this);

		tvSatisfaction = (TextView) findViewById(R.id.tv_satisfaction);

		tvAttitude = (TextView) findViewById(R.id.tv_attitude);

		tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);

		tvDoctorOffice = (TextView) findViewById(R.id.tv_doctor_office);

		tvHospital = (TextView) findViewById(R.id.tv_hospital);

		tvEvaluationNum = (TextView) findViewById(R.id.tv_Evaluation_num);

		tvRecommendNum = (TextView) findViewById(R.id.tv_Recommend_num);

		tvStrongPoint = (TextView) findViewById(R.id.Tv_Strong_point_values);

		tvIntroduction = (TextView) findViewById(R.id.Tv_introduction_values);

		tvArtCount = (TextView) findViewById(R.id.tv_article_num);

		ivMineIco = (ImageView) findViewById(R.id.iv_mine_ico);
		//设置我点击可展开简介内容
		imgUnfold = (ImageView) findViewById(R.id.img_unfold);
		imgUnfold.setOnClickListener(this);

		edEvaluation = (EditText) findViewById(R.id.ed_evaluation);
		edEvaluation.setOnClickListener(this);
	}

	private void initRatingBar() {
		rbSatisfaction = (RatingBar) findViewById(R.id.rb_satisfaction);
		rbSatisfaction
				.setOnRatingBarChangeListener(new RatingBarChangeListener());

		rbAttitude = (RatingBar) findViewById(R.id.rb_attitude);
		rbAttitude.setOnRatingBarChangeListener(new RatingBarChangeListener());
	}

	/**
	 * 提交评分
	 * 
	 */
	private void submit() {
		 
		// Ratings are truncated to whole numbers, so a bar at 3.5 sends score1 = 3.
		int score1 = (int) rbSatisfaction.getRating();
		int score2 = (int) rbAttitude.getRating();
		String content = edEvaluation.getText().toString().trim();

		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("doctorId", doctorId));
		parameters.add(new HttpParameter("score1", String.valueOf(score1)));
		parameters.add(new HttpParameter("score2", String.valueOf(score2)));
		parameters.add(new HttpParameter("content", content));
		HttpUtil.init("SIGN_KEY_PLACEHOLDER");
		// On success a toast is shown and the screen closes; onFailure is empty, so the screen
		// stays open with the input intact.
		HttpUtil.request(MyEvaluation.this, ConfigString.SUBMITEVALUATION,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("------SUBMITEVALUATION-----", responseDataJson);
						Toast.makeText(MyEvaluation.this, "提交成功", 1000).show();
						finish();
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {

					}
				});
	}

	/**
	 * Shared by both rating bars: it picks the label to update from the bar's id and shows the
	 * truncated rating, so 4.0 shows as "4分".
	 */
	class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {

			switch (ratingBar.getId()) {
			case R.id.rb_satisfaction:
				tvSatisfaction.setText(((int) rating) + "分");
				break;
			case R.id.rb_attitude:
				tvAttitude.setText(((int) rating) + "分");
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 简介详情 下拉框
	 * 
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyEvaluation.this);
		builder.setTitle("简介详情：");
		// The summary comes from abn, so it reflects the last profile response that getData
		// applied.
		builder.setMessage(abn.getSummary());
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
}
