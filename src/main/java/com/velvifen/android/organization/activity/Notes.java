/*
 * Shows one day's rehabilitation diary for a person and lets the user rate and comment on it.
 * onCreate binds the views and computes today's GMT+8 date in getTime. It picks the date from the
 * intent's "data" extra, falling back to today, then initNetData checks connectivity and getDiary
 * fetches that day's entry. The reply decides which fields are filled and whether the evaluation
 * inputs are enabled, and it sets rehabilitationDiaryId, which the submit path requires. Tapping a
 * calendar cell (clickDate) refetches past or current days and locks every input for future days.
 * A three-card ViewPager opened at page 498 slides months through measureDirection and
 * updateCalendarView.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.view.calendar.CalendarCard;
import com.velvifen.android.organization.view.calendar.CalendarViewAdapter;
import com.velvifen.android.organization.view.calendar.CustomDate;
import com.velvifen.android.organization.view.numberseekbar.NumberSeekBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志界面
 * 
 * @param mEdNotesEvaluation
 *            输入评价
 * @param mBtnSubmitEvaluation
 *            提交评价按钮
 * @param mRbEvaluation
 *            评分
 * @param mTvEvaluation
 *            评分显示
 * @param mTvNotesShowTime
 *            头部时间（天）
 * @param mTvIsEmpty
 *            日志状态提示
 * @param mTvNotesShowWeek
 *            头部时间（周）
 * @param mTvCalendar
 *            顶部日期
 * @param mViewPager
 *            中间日历视图
 * @param mLlNotes
 *            整个日志视图
 * @param mImgNotesBack
 *            返回键
 * @param mImgNotesPush
 *            展开/收起日志按钮
 * @param mTvExercise
 *            运动训练分数显示
 * @param mTvCoordinate
 *            协调合作分数显示
 * @param mEdNotesMessage
 *            日志区域
 * 
 * @param mCurrentIndex
 *            当前页
 * @param mDirection
 *            移动方向
 * @param RIGHT
 *            右边移动
 * @param LEFT
 *            左边移动
 * @param NO_SILDE
 *            没有移动
 */
public class Notes extends Activity implements View.OnClickListener,CalendarCard.OnCellClickListener {
	private EditText mEdNotesEvaluation,mEdNotesMessage;
	private Button mBtnSubmitEvaluation;
	private LinearLayout mLlNotes;
	private ImageView mImgNotesBack,mImgNotesPush;
	private RatingBar mRbExercise,mRbCoordinate,mRbEvaluation;
	private TextView mTvCalendar,mTvNotesShowTime,mTvNotesShowWeek,mTvExercise,mTvCoordinate,mTvEvaluation,mTvIsEmpty;
	private TextView tvv_notes_showtime,tvv_notes_showweek;
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> adapter;
	private ViewPager mViewPager;
	/**
	 * Starts at the same page setViewPager selects, so the first onPageSelected measures its
	 * direction against the initial page; measureDirection overwrites it on every selection.
	 */
	private int mCurrentIndex = 498;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private Dialog mDialog;
	/**
	 * time0 is the yyyy-MM-dd date string: getTime sets it to today and clickDate replaces it with
	 * the tapped day. week0 is today's weekday as a Chinese character, and data is the date loaded
	 * on open.
	 */
	private String data,time0,week0,data1,personId;
	private Boolean submitStatus =true ;
	/**
	 * True while mLlNotes is expanded; isShow() flips it and clickDate always resets it to false
	 * along with the panel.
	 */
	private boolean isShow = false;
	private NumberSeekBar mBar;
	/**
	 * numWeek and textWeek are parallel arrays that map a weekday number to its character at the
	 * same index; Sunday is "0" and sits last, mapping to "日". Example: weekday 3 matches index 2
	 * and becomes "三".
	 */
	private String[] numWeek = { "1", "2", "3", "4", "5", "6", "0" };
	private String[] textWeek = { "一", "二", "三", "四", "五", "六", "日" };
	/**
	 * Records which way the last page change went; updateCalendarView resets it to NO_SILDE after
	 * use so a stale direction never slides a card twice.
	 */
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	/**
	 * mIsEmpty keeps the last "isEmpty" flag from getDiary ("0" means no diary that day); the
	 * isback branch of the same reply reads it again. userId is sent with every request.
	 */
	private String mIsEmpty,userId;
	
	/**
	 * Stays empty until getDiary loads a diary; onClick refuses to submit while it is empty.
	 */
	private String rehabilitationDiaryId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏（就是程序原来自带的）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notes);
		AgentApp.getInstance().addActivity(this);
		userId = MyApplication.getLoginUserId();
		
		initViews();
		// getTime must run before the extras are read, because an empty "data" extra falls back to
		// the time0 it computes.
		getTime();
		// Both "personId" and "data" extras are required; data1 is dereferenced directly by
		// equalsIgnoreCase.
		Bundle bundle = getIntent().getExtras();
		 personId = bundle.getString("personId");
		data1 = bundle.getString("data");
		// An empty "data" extra means open on today's date.
		if (data1.equalsIgnoreCase("")) {
			data = time0;
			tvv_notes_showtime.setText(data);
		} else {
			data = data1;
			tvv_notes_showtime.setText(data);
		}
		// The rating bars are bound here, before initNetData, because getDiary's reply handler
		// writes to them.
		initRatingBar();
		initNetData(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		
		mEdNotesMessage = (EditText) findViewById(R.id.ed_notes_message);
		// Display-only: getDiary fills it with the evaluation text or a placeholder.
		mEdNotesMessage.setEnabled(false);
		mTvExercise = (TextView) findViewById(R.id.tv_exercise);
		mTvCoordinate = (TextView) findViewById(R.id.tv_coordinate);
		mTvCalendar = (TextView) findViewById(R.id.tv_calendarss);
		tvv_notes_showtime = (TextView) findViewById(R.id.tvv_notes_showtime);
		tvv_notes_showweek = (TextView) findViewById(R.id.tvv_notes_showweek);
		mTvEvaluation = (TextView) findViewById(R.id.tv_evaluation);

		mBtnSubmitEvaluation = (Button) findViewById(R.id.btn_sumbit_evaluation);
		mBtnSubmitEvaluation.setOnClickListener(this);

		mEdNotesEvaluation = (EditText) findViewById(R.id.ed_notes_evaluation);
		// 设置评论区文字监听器
		mEdNotesEvaluation.addTextChangedListener(new EvTextWacth());

		mLlNotes = (LinearLayout) findViewById(R.id.ll_notes);

		mImgNotesBack = (ImageView) findViewById(R.id.img_notes_back);
		mImgNotesBack.setOnClickListener(this);

		mImgNotesPush = (ImageView) findViewById(R.id.img_notes_push);
		mImgNotesPush.setOnClickListener(this);

		mTvNotesShowTime = (TextView) findViewById(R.id.tv_notes_showtime);
		mTvNotesShowWeek = (TextView) findViewById(R.id.tv_notes_showweek);
		// 日志状态提示
		mTvIsEmpty = (TextView) findViewById(R.id.tv_IsEmpty);
		//--------------------------------进度条--------
		mBar = (NumberSeekBar) findViewById(R.id.bar0);
		mBar.setTextSize(20);
		mBar.setTextColor(Color.WHITE);
		mBar.setMyPadding(10,10,10,0);		
		mBar.setImagePadding(0, 1);
		mBar.setTextPadding(-3, 0);
		// The bar only displays the "completion" value from getDiary; the listener below just logs
		// progress.
		mBar.setEnabled(false);
		mBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {	}
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				Log.i(seekBar+"的完成度", progress+"");
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		// 初始化日历视图
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(this, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		// The adapter must exist before setViewPager attaches it.
		setViewPager();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		/*
		 * 点击空白位置或者其他界面隐藏软键盘
		 */

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
			InputMethodManager  imm = 
			(InputMethodManager)mEdNotesMessage.getContext().getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断点击位置是否在当前输入框之外，是则应隐藏软键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText counts; any other focus, or none, keeps the keyboard. The bounds
		// are strict, so a tap exactly on an edge counts as outside. Example: a field at left 20,
		// top 300, 200 wide and 50 high covers x 20–220 and y 300–350; a tap at (100, 320) returns
		// false and a tap at (100, 400) returns true.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}return false;
	}

	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// Must equal mCurrentIndex's initial value, otherwise the first swipe would be measured in
		// the wrong direction.
		mViewPager.setCurrentItem(498);
		// 设置ViewPager页面滑动监听事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Order matters: updateCalendarView reads the mDirection that measureDirection has
				// just set.
				measureDirection(arg0);
				updateCalendarView(arg0);
			}
		});
	}

	private void initRatingBar() {
		// The exercise and coordination bars are display-only and filled from getDiary; only the
		// evaluation bar takes input, and its listener mirrors the value into mTvEvaluation.
		mRbExercise = (RatingBar) findViewById(R.id.rb_exercise);
		mRbExercise.setEnabled(false);
		mRbCoordinate = (RatingBar) findViewById(R.id.rb_coordinate);
		mRbCoordinate.setEnabled(false);
		mRbEvaluation = (RatingBar) findViewById(R.id.rb_evaluation);
		mRbEvaluation.setOnRatingBarChangeListener(new RatingBarChangeListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_notes_back:
			finish();
			break;
		case R.id.img_notes_push:
			isShow(v);
			break;
		case R.id.btn_sumbit_evaluation:
			
			// This flag blocks a second submission while one is in flight. It is cleared in
			// submitDiary and restored in both callbacks before any parsing, so a malformed reply
			// still unlocks the button.
			if (submitStatus) {
				
				// rehabilitationDiaryId is non-empty only after getDiary has loaded a diary, so
				// this blocks submission for days without one.
				if (!TextUtils.isEmpty(rehabilitationDiaryId)) {
					String content = mEdNotesEvaluation.getText().toString();
					// The rating is truncated to a whole number, so 3.5 stars are sent as "3". A
					// rating of 0 is rejected by submitDiary as an empty score.
					String score = String.valueOf((int)mRbEvaluation.getRating());
					
					submitDiary(content, score);
					
				} else {
					Toast.makeText(this, "当前没有日记", Toast.LENGTH_SHORT).show();
				}
				
				
			} else {
				Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
				
			}
			
			
			break;

		default:
			break;
		}

	}
	
	private void submitDiary(String content,String score) {
		// A zero score is rejected before the lock is taken, so no request is sent and
		// submitStatus stays true.
		if (score.equalsIgnoreCase("0")) {
			Toast.makeText(this, "评分不能为空！！！", Toast.LENGTH_SHORT).show();
		} else {
			// The lock is taken only once the request is certain to go out.
			submitStatus = false;
			ProgressUtils.showProgressDialog(this, "正在请求中...");
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", userId));
			parameters.add(new HttpParameter("content", content));
			parameters.add(new HttpParameter("score", score));
			parameters.add(new HttpParameter("rehabilitationDiaryId", rehabilitationDiaryId));
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(this, ConfigString.SUBMIT, parameters, new HttpRequestCallBack() {

				@Override
				public void onSuccess(String responseDataJson) {
					ProgressUtils.cancelProgressDialog();
					submitStatus = true;
					Log.i("-------SUBMITDARIY----", responseDataJson);
					try {
						JSONObject JSON = new JSONObject(responseDataJson);
						// The reply carries string flags. success "true" with isback "0" locks the
						// evaluation inputs and hides the button; isback "1" shows the server's
						// notice and relabels the button but leaves the inputs as they were. Any
						// other value changes nothing, and parse errors are only printed.
						String success = JSON.getString("success");
						if (success.equalsIgnoreCase("true")) {
							String isback = JSON.getString("isback");
							if (isback.equalsIgnoreCase("0")) {
								mBtnSubmitEvaluation.setEnabled(false);
								mEdNotesEvaluation.setEnabled(false);
								mRbEvaluation.setEnabled(false);
								mBtnSubmitEvaluation.setText("已提交");
								mBtnSubmitEvaluation.setVisibility(View.GONE);
								Toast.makeText(Notes.this, "提交成功", Toast.LENGTH_SHORT).show();
							} else if (isback.equalsIgnoreCase("1")) {
								String notice = JSON.getString("notice");
								
								mBtnSubmitEvaluation.setText("已提交");
								Toast.makeText(Notes.this, notice, Toast.LENGTH_SHORT).show();
							}
						} else if (success.equalsIgnoreCase("false")) {
							Toast.makeText(Notes.this, "提交失败！！！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String message) {
					submitStatus = true;
					ProgressUtils.cancelProgressDialog();
				}
			});
		}
	}
	
	
	// 获取日志页面日志
		private void getDiary(String time0) {
			ProgressUtils.showProgressDialog(this, "正在请求中...");
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", userId));
			parameters.add(new HttpParameter("time0", time0));
			parameters.add(new HttpParameter("personId", personId));
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(this, ConfigString.GAINDIARY, parameters, new HttpRequestCallBack() {

				@Override
				public void onSuccess(String result) {
					Log.i("------GAINDIARY--", result);
					ProgressUtils.cancelProgressDialog();
					try {
						JSONObject JSON = new JSONObject(result);

						mIsEmpty = JSON.getString("isEmpty");
						// "0" means the person submitted nothing that day: the scores are zeroed
						// and the evaluation inputs are disabled and hidden.
						if (mIsEmpty.equals("0")) {
							mBtnSubmitEvaluation.setEnabled(false);
							mEdNotesEvaluation.setEnabled(false);
							mRbEvaluation.setEnabled(false);
							mTvIsEmpty.setText("患者"+tvv_notes_showtime.getText().toString()+ "未提交日志");
							mBtnSubmitEvaluation.setVisibility(View.GONE);
							mBar.setProgress(0);
							mRbExercise.setRating(0);
							mTvExercise.setText("0分");
							mRbCoordinate.setRating(0);
							mTvCoordinate.setText("0分");
							mEdNotesMessage.setText("");
							mBtnSubmitEvaluation.setText("提交");
							Toast.makeText(Notes.this, "当天没有记录", Toast.LENGTH_SHORT).show();
						} else {
							mBtnSubmitEvaluation.setEnabled(true);
							mEdNotesEvaluation.setEnabled(true);
							mRbEvaluation.setEnabled(true);
							mBtnSubmitEvaluation.setVisibility(View.VISIBLE);
							String	evaluation = JSON.getString("evaluation");
							// An empty evaluation shows a placeholder sentence instead of a blank
							// field.
							if (evaluation.length()==0) {
								
								mEdNotesMessage.setText("家长没有给你评价!");
							}else{
									
								mEdNotesMessage.setText(evaluation);
							}
							//-----------完成度
							String completion = JSON.getString("completion");
							// Completion drives the progress bar; training and cooperation are
							// whole numbers shown as star ratings with a "分" label.
							mBar.setProgress(Integer.valueOf(completion));
							//-----------运动训练
							String training = JSON.getString("training");
							mRbExercise.setRating(Integer.valueOf(training));
							mTvExercise.setText(training + "分");
							//-----------协调合作
							String cooperation = JSON.getString("cooperation");
							mRbCoordinate.setRating(Integer.valueOf(cooperation));
							mTvCoordinate.setText(cooperation + "分");
							
							mBtnSubmitEvaluation.setText("提交");
							
							// Having this id is what lets onClick submit an evaluation.
							rehabilitationDiaryId = JSON.getString("rehabilitationDiaryId");
						}

						// isback tells whether the diary has already been evaluated. "1" shows the
						// stored score and content and locks the inputs. "0" clears them and
						// re-enables them only when a diary exists.
						String isBack = JSON.getString("isback");
						if (isBack.equalsIgnoreCase("1")) {
							mBtnSubmitEvaluation.setEnabled(false);
							mEdNotesEvaluation.setEnabled(false);
							mRbEvaluation.setEnabled(false);
							mRbEvaluation.setRating(Integer.valueOf(JSON.getString("score")));
							mEdNotesEvaluation.setText(JSON.getString("content"));
							mTvEvaluation.setText(JSON.getString("score")+ "分");
							mTvIsEmpty.setText("患者"+tvv_notes_showtime.getText().toString()+"日志已评价");
							mBtnSubmitEvaluation.setText("已提交");
							mBtnSubmitEvaluation.setVisibility(View.GONE);
						} else if (isBack.equalsIgnoreCase("0")) {
							// setRating also fires RatingBarChangeListener, which rewrites
							// mTvEvaluation.
							mRbEvaluation.setRating(0);
							mEdNotesEvaluation.setText("");
							mTvEvaluation.setText("0分");
							mBtnSubmitEvaluation.setText("提交");
							// Repeated here because the "0" branch just above sets the button text
							// back and would otherwise leave an empty day looking submittable.
							if (mIsEmpty.equals("0")) {
								mBtnSubmitEvaluation.setEnabled(false);
								mEdNotesEvaluation.setEnabled(false);
								mRbEvaluation.setEnabled(false);
								mBtnSubmitEvaluation.setVisibility(View.GONE);
							} else {
								mTvIsEmpty.setText("");
								mBtnSubmitEvaluation.setEnabled(true);
								mEdNotesEvaluation.setEnabled(true);
								mRbEvaluation.setEnabled(true);
								mBtnSubmitEvaluation.setVisibility(View.VISIBLE);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String message) {
					ProgressUtils.cancelProgressDialog();
				}
			});
		}

	/**
	 * 日志显示
	 * 
	 * @param v
	 */
	private void isShow(View v) {
		// Each call flips between expanded and collapsed and swaps the arrow icon to match.
		if (!isShow) {
			mLlNotes.setVisibility(View.VISIBLE);
			mImgNotesPush.setImageResource(R.drawable.img_push_up);
			isShow = true;
		} else if (isShow) {
			mLlNotes.setVisibility(View.GONE);
			mImgNotesPush.setImageResource(R.drawable.img_push_down);
			isShow = false;
		}
	}

	/**
	 * 获取时间
	 */
	

	private void getTime() {
		// 	year 年  month 月   day 日  week 周 	
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		// Time.month is 0-based, hence the +1. Single digits are zero-padded, so month index 2
		// with day 5 becomes "-03-05".
		int month = time.month + 1;
		int day = time.monthDay;   
		int week = time.weekDay; 
		String day1 = day>9?String.valueOf(day):("0"+day);
		String month1 = month>9?String.valueOf(month):("0"+month);
		mTvCalendar.setText(year + "-" + month1 + "-" + day1);
		// time0 is read back from the TextView, so it is exactly the text shown.
		time0 = mTvCalendar.getText().toString();
		week0 = String.valueOf(week);
		// Turns the weekday number into its character using the parallel arrays.
		for (int i = 0; i < numWeek.length; i++) {
			if (week0.equalsIgnoreCase(numWeek[i])) {
				week0 = textWeek[i];
			}
		}
		tvv_notes_showweek.setText(week0);
		mTvNotesShowTime.setText(time0);
		mTvNotesShowWeek.setText(week0);
	}

	/**
	 * 日志页面所有状态判断
	 */
	@Override
	public void clickDate(CustomDate date) {
		// The tapped date is formatted like getTime's output; CustomDate's month is treated as
		// 1-based here, since certainDate subtracts 1 below.
		String day = date.day>9?date.day + "":"0"+date.day;
		String month = date.month>9?date.month + "":"0"+date.month;
		mTvCalendar.setText(date.year + "-" + month + "-" + day);
		tvv_notes_showtime.setText(date.year + "-" + month + "-" + day);
		String week1 = String.valueOf(date.week);
		for (int i = 0; i < numWeek.length; i++) {
			if (week1.equalsIgnoreCase(numWeek[i])) {
				week1 = textWeek[i];
			}
		}
		tvv_notes_showweek.setText(week1);
		Log.i("------mTvCalendar-------", mTvCalendar.getText().toString());

		// Dates are compared as yyyyMMdd numbers, whose numeric order matches calendar order. For
		// example, month 1 day 31 ends in 0131 and sorts below month 2 day 1, which ends in 0201.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
		Calendar today = Calendar.getInstance();
		today.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		Calendar twoDayBefore = Calendar.getInstance();
		twoDayBefore.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// DAY_OF_YEAR arithmetic rolls across month and year boundaries, so two days before the
		// 1st lands in the previous month.
		twoDayBefore.add(Calendar.DAY_OF_YEAR, -2);
		
		// Only the year, month and day are overwritten; the time of day is kept, but the format
		// drops it anyway.
		Calendar certainDate = Calendar.getInstance();
		certainDate.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		
		certainDate.set(Calendar.YEAR, date.getYear());
		certainDate.set(Calendar.MONTH, date.getMonth() - 1);
		certainDate.set(Calendar.DAY_OF_MONTH, date.getDay());
		
		long certainDateLong = Long.parseLong(format.format(certainDate.getTime()));
		
		long todayLong = Long.parseLong(format.format(today.getTime()));
		
		long twoDayBeforeLong = Long.parseLong(format.format(twoDayBefore.getTime()));
		
		Log.i("-------------",mTvCalendar.getText().toString() + ", "+ " certainDateLong=" + certainDateLong
						+ ", " + " todayLong=" + todayLong
						+ ",  " + " twoDayBeforeLong=" + twoDayBeforeLong);
		// There are three ranges: before two days ago, from two days ago through today, and after
		// today. The first two both refetch and keep the diary fields display-only; they differ
		// only in their log text. Future dates send no request, disable every input and show a
		// toast.
		if (certainDateLong < twoDayBeforeLong) {
			time0 = date.year + "-" + month + "-" + day;
			initNetData(time0);
			mBar.setEnabled(false);
			mRbExercise.setEnabled(false);
			mRbCoordinate.setEnabled(false);
			mEdNotesMessage.setEnabled(false);
			Log.i("------只能看----", todayLong + "只能看" + certainDateLong);
		}  else  if (twoDayBeforeLong <=certainDateLong && certainDateLong <= todayLong) {
				time0 = date.year + "-" + month + "-" + day;
				initNetData(time0);
				mBar.setEnabled(false);
				mRbExercise.setEnabled(false);
				mRbCoordinate.setEnabled(false);
				mEdNotesMessage.setEnabled(false);
				Log.i("------可编辑----", todayLong + "可编辑" + certainDateLong);
		}else if (todayLong < certainDateLong) {
			mBar.setEnabled(false);
			mRbExercise.setEnabled(false);
			mRbCoordinate.setEnabled(false);
			mEdNotesMessage.setEnabled(false);
			mBtnSubmitEvaluation.setEnabled(false);
			mEdNotesEvaluation.setEnabled(false);
			mRbEvaluation.setEnabled(false);
			Toast.makeText(this, "时间未到", Toast.LENGTH_SHORT).show();
			Log.i("------不能编辑、不能看----", todayLong + "不能编辑、不能看" + certainDateLong);
		}
		// The notes panel collapses after every tap, whichever branch ran.
		mLlNotes.setVisibility(View.GONE);
		mImgNotesPush.setImageResource(R.drawable.img_push_down);
		isShow = false;
	}

	@Override
	public void changeDate(CustomDate date) {}

	private void measureDirection(int arg0) {
		// An unchanged index leaves mDirection as it was; the index is stored either way.
		if (arg0 > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (arg0 < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = arg0;
	}

	private void updateCalendarView(int arg0) {
		mShowViews = adapter.getAllItems();
		if (mDirection == SildeDirection.RIGHT) {
			// The page index modulo 3 picks the card: page 499 gives card 1 a rightSlide, and page
			// 497 gives card 2 a leftSlide.
			mShowViews[arg0 % mShowViews.length].rightSlide();
		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[arg0 % mShowViews.length].leftSlide();
		}
		// Reset so the next selection starts from no movement.
		mDirection = SildeDirection.NO_SILDE;
	}

	private void initNetData(String time0) {
		// Without a connection an alert is shown instead of a request, so the fields keep whatever
		// was loaded before.
		if (!NetworkType.isConnect(Notes.this)) {
			new AlertDialog.Builder(Notes.this)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
									}
								}
							}).show();
		} else {

			getDiary(time0);
		}
	}

	/**
	 * 评论区
	 * 
	 */
	class EvTextWacth implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			
		}

	}

	/**
	 * 评分器监听类
	 * 
	 */
	class RatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The rating is truncated for display, so 3.5 stars read "3分", matching the whole
			// number onClick submits.
			switch (ratingBar.getId()) {
			case R.id.rb_evaluation:
				mTvEvaluation
						.setText((int) rating + "分");
				break;
			}
		}
	}
}
