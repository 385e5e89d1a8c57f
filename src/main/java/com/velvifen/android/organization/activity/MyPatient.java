/*
 * Lists the logged-in doctor's patients page by page in a pull-to-refresh list and opens a
 * patient's notes on tap. Each time the screen resumes, getData reloads page 1 into mpList behind
 * a progress dialog and attaches the adapter. Pulling in either direction calls loadPage with the
 * next page number and appends its rows. onPause empties mpList, so the next resume does not
 * append page 1 onto old rows. mPagerindex is the shared page cursor: getData resets it to 1, each
 * pull raises it before the request, and a failed page load lowers it again.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.MyPatientAdapter;
import com.velvifen.android.organization.bean.MyPatientBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 医生 我的病人
 * 
 * @function 24小时管理
 * 
 */
public class MyPatient extends Activity implements View.OnClickListener {

	private ImageView mImgMyPatientBack;

	private PullToRefreshListView mLvMyPatientAdvice;
	private MyPatientAdapter mpAdapter;
	/**
	 * Backing data for mpAdapter; both loaders append to it and onPause clears it.
	 */
	private List<MyPatientBean> mpList = new ArrayList<MyPatientBean>();

	private String userId;

	/**
	 * 1-based page number, sent as targetPageNo.
	 */
	private int mPagerindex = 1;
	/**
	 * Rows per page, sent as pageSize with each request.
	 */
	private int mPagerSize = 5;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypatient);
		AgentApp.getInstance().addActivity(this);

		mContext = this;

		// Captured once here; loadPage sends this value.
		userId = MyApplication.getLoginUserId();

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload runs on every resume, including the first one after onCreate, and relies on
		// the clear in onPause to start from an empty list.
		getData();

		MobclickAgent.onResume(this);
		// The page name matches the one passed to onPageEnd in onPause, so the analytics library
		// can pair the two calls.
		MobclickAgent.onPageStart("24小时管理");
		

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.i("------onDestroy----", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("------onPause----", "onPause");
		// getData appends without clearing, so emptying the list here keeps a resume from showing
		// page 1 twice.
		mpList.clear();
		mpAdapter.notifyDataSetChanged();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("24小时管理");
	}

	private void initView() {
		mImgMyPatientBack = (ImageView) findViewById(R.id.img_mypatient_back);
		mImgMyPatientBack.setOnClickListener(this);

		mpAdapter = new MyPatientAdapter(this);

		mLvMyPatientAdvice = (PullToRefreshListView) findViewById(R.id.lv_mypatient_advice);

		// 设置pullListview刷新模式
		mLvMyPatientAdvice.setMode(PullToRefreshBase.Mode.BOTH);

		// The label is built once, when the view is set up, so every pull shows that time and not
		// the time of the pull.
		String label = DateUtils.formatDateTime(this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Both directions update the label and then load the next page, through getDataTaskForDown
		// or getDataTaskForUp.
		mLvMyPatientAdvice
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mLvMyPatientAdvice.setLastUpdatedLabel("更新时间" + label);

						getDataTaskForDown();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mLvMyPatientAdvice.setLastUpdatedLabel("更新时间" + label);

						getDataTaskForUp();
					}
				});

		// 上啦刷新下啦刷新点击事件监听
		mLvMyPatientAdvice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The list position is one past the data index, so row 1 opens mpList entry 0; the
				// patient's id and time are passed to Notes.
				bundle.putString("personId", mpList.get(position - 1).getUserId());
				bundle.putString("data", mpList.get(position - 1).getTime());
				intent.setClass(MyPatient.this, Notes.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

	}

	/**
	 * 上拉刷新
	 * 
	 */
	protected void getDataTaskForUp() {
		// Advances the cursor before the request, from 1 to 2 for example; loadPage lowers it
		// again if the request fails.
		mPagerindex++;
		loadPage(mPagerSize, mPagerindex);

	}

	/**
	 * 下拉加载
	 * 
	 */
	protected void getDataTaskForDown() {
		// Takes the same step as the pull-up path: it also requests the following page and appends
		// it.
		mPagerindex++;
		loadPage(mPagerSize, mPagerindex);

	}

	private void getData() {
		// 设置进度条
		ProgressUtils.showProgressDialog(MyPatient.this, "正在加载中...");
		// Restarts paging, so the next pull asks for page 2.
		mPagerindex = 1;
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		// Reads the user id at call time, while loadPage() uses the value captured in onCreate().
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo", String
				.valueOf(mPagerindex)));
		parameters.add(new HttpParameter("pageSize", String
				.valueOf(mPagerSize)));
		HttpUtil.init("SIGN_KEY_PLACEHOLDER");
		HttpUtil.request(MyPatient.this, ConfigString.MYPATIENT, parameters,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("------MYPATIENT------", responseDataJson);
						try {
							JSONObject JSON = new JSONObject(responseDataJson);
							// The whole response is passed to RedPointHelper before the list is
							// read.
							RedPointHelper.dowithRedPoints(JSON, mContext);
							String content = JSON.getString("list");

							JSONArray jsonArray = new JSONArray(content);

							// An empty page shows 暂无数据, and the adapter is only attached further
							// down if mpList holds rows.
							if (jsonArray.length() == 0) {
								Toast.makeText(MyPatient.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								MyPatientBean mpBean = new MyPatientBean();
								// The bean is added once its fields are set, so a row missing a key
								// leaves no half-filled patient in the list.

								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								mpBean.setName(jsonObject.getString("name"));
								mpBean.setSex(jsonObject.getString("sex"));
								mpBean.setAge(jsonObject.getString("age"));
								mpBean.setIcon(jsonObject.getString("icon"));
								mpBean.setTime(jsonObject.getString("time"));
								mpBean.setContent(jsonObject
										.getString("content"));
								mpBean.setUserId(jsonObject.getString("userId"));
								mpList.add(mpBean);
							}
							// The adapter is attached only when rows exist, and setAdapter is
							// called again on each successful reload.
							if (mpList != null && mpList.size() > 0) {
								mpAdapter.setData(mpList);
								mLvMyPatientAdvice.setAdapter(mpAdapter);
							} else {
								Toast.makeText(MyPatient.this, "暂无数据", Toast.LENGTH_SHORT).show();
							}
							// 取消进度条
							ProgressUtils.cancelProgressDialog();
						} catch (JSONException e) {
							// On a parse error, rows added before the failing entry stay in mpList
							// and the progress dialog is still closed.
							e.printStackTrace();
							mpAdapter.notifyDataSetChanged();
							ProgressUtils.cancelProgressDialog();
						}

					}

					// Only closes the dialog; the list keeps whatever it already held.
					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {
						// 取消进度条
						ProgressUtils.cancelProgressDialog();
					}
				});
	}

	/**
	 * Fetches one page and appends it; unlike getData, it shows no progress dialog and ends the
	 * pull animation with onRefreshComplete.
	 */
	private void loadPage(int size, int index) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(index)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(size)));
		HttpUtil.init("SIGN_KEY_PLACEHOLDER");
		HttpUtil.request(MyPatient.this, ConfigString.MYPATIENT, parameters,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("------MYPATIENTWO------", responseDataJson);
						try {
							JSONObject JSON = new JSONObject(responseDataJson);
							RedPointHelper.dowithRedPoints(JSON, mContext);
							String content = JSON.getString("list");

							JSONArray jsonArray = new JSONArray(content);

							// An empty page shows 已是最后一条数据 and keeps the advanced cursor, so a
							// cursor at 3 stays at 3 and the next pull asks for page 4.
							if (jsonArray.length() == 0) {
								Toast.makeText(MyPatient.this, "已是最后一条数据",
										Toast.LENGTH_SHORT).show();
							}

							for (int i = 0; i < jsonArray.length(); i++) {
								MyPatientBean mpBean = new MyPatientBean();

								JSONObject jsonObject = jsonArray
										.getJSONObject(i);
								mpBean.setName(jsonObject.getString("name"));
								mpBean.setSex(jsonObject.getString("sex"));
								mpBean.setAge(jsonObject.getString("age"));
								mpBean.setIcon(jsonObject.getString("icon"));
								mpBean.setTime(jsonObject.getString("time"));
								mpBean.setContent(jsonObject
										.getString("content"));
								mpBean.setUserId(jsonObject.getString("userId"));
								mpList.add(mpBean);
							}
							// Redraws the already attached adapter with the appended rows, then
							// ends the pull state.
							mpAdapter.notifyDataSetChanged();
							mLvMyPatientAdvice.onRefreshComplete();

						} catch (JSONException e) {
							e.printStackTrace();
							mpAdapter.notifyDataSetChanged();
							mLvMyPatientAdvice.onRefreshComplete();
							// Rolls the cursor back so the next pull retries the same page; a
							// failed page 3 leaves the cursor at 2.
							mPagerindex--;
						}

					}

					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {
						mLvMyPatientAdvice.onRefreshComplete();
						// Same rollback as for a parse error, so a failed request for page 3 is
						// requested again on the next pull.
						mPagerindex--;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mypatient_back:
			finish();
			break;

		default:
			break;
		}

	}

}
