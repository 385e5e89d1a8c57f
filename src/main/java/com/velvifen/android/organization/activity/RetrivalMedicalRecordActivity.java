/*
 * Shows a paged list of medical records that can be opened for viewing. When a connection exists,
 * initdata loads page 1 with a page size of 5 into mList and attaches an adapter backed by that
 * same list. A pull in either direction calls loadPage with the next page number and appends the
 * results to mList. When that load fails or cannot be parsed, the page counter is stepped back.
 * Tapping a row opens CaseBrowse with that record's userId.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.velvifen.android.organization.adapter.RetrivalMedicalRecordAdapter;
import com.velvifen.android.organization.bean.MedicalRecord;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrivalMedicalRecordActivity extends Activity implements AdapterView.OnItemClickListener{
	private ImageView back;
	private PullToRefreshListView lv_synergy_treat;
	private RetrivalMedicalRecordAdapter adapter;
	private Dialog mDialog;
	/**
	 * This is the one list the adapter reads. It is never cleared, so each loaded page is added
	 * after the ones before it.
	 */
	private List<MedicalRecord> mList = new ArrayList<MedicalRecord>();
	/**
	 * Holds the last page requested. It starts at 1, rises before each pull and falls back when
	 * that load fails or cannot be parsed.
	 */
	private int mTargetPageNo=1;
	private int mPageSize=5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_retrival_medical);
		AgentApp.getInstance().addActivity(this);
		initView();
		initNetData();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("调阅评估");
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("调阅评估");
	}
	private void initView() {
		back = (ImageView) findViewById(R.id.tv_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_synergy_treat = (PullToRefreshListView) findViewById(R.id.lv_synergy_treat);
		// BOTH turns on pull-down and pull-up; both run the same page advance.
		lv_synergy_treat.setMode(PullToRefreshBase.Mode.BOTH);
		lv_synergy_treat.setOnItemClickListener(this);

		// 下拉上拉刷新自定义
		lv_synergy_treat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down also asks for the next page; it does not reload page 1.
				getDataTaskForDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getDataTaskForUp();
			}

		});
	}
	private void initNetData() {
		// Without a connection only the alert is shown and nothing loads; the list stays empty
		// until a later pull.
		if (NetworkType.isConnect(this)) {
			initdata();
		} else {
			new AlertDialog.Builder(this).setTitle("网络状态").setMessage("网络信号不好")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
					}).show();
		}

	}
	
	protected void getDataTaskForUp() {
		// After page 1 the first pull asks for page 2, then page 3. If page 3 fails, the counter
		// goes back to 2, so the next pull asks for page 3 again.
		mTargetPageNo++;
		loadPage(mTargetPageNo, mPageSize);		
	}
	protected void getDataTaskForDown() {
		mTargetPageNo++;
		loadPage(mTargetPageNo, mPageSize);		
	}
	/**
	 * The parameters shadow the fields of the same names. Results are appended to mList. The
	 * adapter is made here as initdata does when the first page brought none.
	 */
	private void loadPage(int mTargetPageNo,int mPageSize) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));
		HttpUtil.init("YOUR_SIGNING_KEY");
		HttpUtil.request(this, ConfigString.MEDICALRECORD, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("调阅病例返回数据===", responseDataJson);
				try {
					String listJson = new JSONObject(responseDataJson).getString("list");
					JSONArray jsonArray = new JSONArray(listJson);
					// An empty page keeps the raised counter. For example, if page 3 comes back
					// empty, the next pull asks for page 4.
					if(jsonArray.length()==0){
						Toast.makeText(RetrivalMedicalRecordActivity.this,"已是最后一条数据",Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						MedicalRecord record = new MedicalRecord();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						record.setAge(jsonObject.getString("age"));
						record.setName(jsonObject.getString("name"));
						record.setSex(jsonObject.getString("sex"));
						record.setName(jsonObject.getString("name"));
						record.setSex(jsonObject.getString("sex"));
						record.setUserId(jsonObject.getString("userId"));
						record.setIcon(jsonObject.getString("icon"));
						mList.add(record);
					}
					
					if (mList!= null&&mList.size()>0) {
						// The adapter is still null here when the first load brought no records.
						if (adapter == null) {
							adapter = new RetrivalMedicalRecordAdapter(RetrivalMedicalRecordActivity.this, mList);
							lv_synergy_treat.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}
					// The refresh indicator is ended on success, on a parse error and on failure,
					// so the list never stays stuck in its refreshing state.
					lv_synergy_treat.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					lv_synergy_treat.onRefreshComplete();
					// Qualified with the class name because the parameter of the same name shadows
					// the field; this line changes the field.
					RetrivalMedicalRecordActivity.this.mTargetPageNo--;
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				lv_synergy_treat.onRefreshComplete();
				RetrivalMedicalRecordActivity.this.mTargetPageNo--;
			}
		});
	
	}

	private void initdata() {
		// Resets the counter to page 1, but mList is not emptied here.
		mTargetPageNo=1;
		// Only this first load shows the progress dialog; later pulls rely on the list's own
		// refresh indicator.
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(mTargetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPageSize)));
		HttpUtil.init("YOUR_SIGNING_KEY");
		HttpUtil.request(this, ConfigString.MEDICALRECORD, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("调阅病例返回数据===", responseDataJson);
				try {
					String listJson = new JSONObject(responseDataJson).getString("list");
					JSONArray jsonArray = new JSONArray(listJson);
					for (int i = 0; i < jsonArray.length(); i++) {
						MedicalRecord record = new MedicalRecord();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						record.setAge(jsonObject.getString("age"));
						record.setName(jsonObject.getString("name"));
						record.setSex(jsonObject.getString("sex"));
						record.setName(jsonObject.getString("name"));
						record.setSex(jsonObject.getString("sex"));
						record.setUserId(jsonObject.getString("userId"));
						record.setIcon(jsonObject.getString("icon"));
						mList.add(record);
					}
					if (mList!= null&&mList.size()>0) {
						// The adapter is given mList itself, so later appends from loadPage
						// appear once notifyDataSetChanged is called.
						adapter = new RetrivalMedicalRecordAdapter(RetrivalMedicalRecordActivity.this, mList);
						lv_synergy_treat.setAdapter(adapter);
					}else{
						Toast.makeText(RetrivalMedicalRecordActivity.this,"暂无可调阅的病历",Toast.LENGTH_SHORT).show();
					}
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressUtils.cancelProgressDialog();
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressUtils.cancelProgressDialog();
			}
		});
	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// PullToRefreshListView puts a header row at position 0 of its inner ListView, so records
		// start at position 1. For example, tapping position 1 opens mList.get(0).
		intent.putExtra("userId", mList.get(position-1).getUserId());
		intent.setClass(RetrivalMedicalRecordActivity.this, CaseBrowse.class);
		startActivity(intent);
	}
	
}
