/*
 * Loads one page of a user's past consultations into a list, and tapping an entry opens TalkExpert
 * for that doctor. onCreate reads the user id from the launching intent, builds the list view and
 * adapter in initView, then calls getData. getData requests page 1 with page size 5 and parses the
 * response's "list" array into HistoryAdvisoryBean objects appended to hisList. It then hands that
 * list to the adapter. The item click handler indexes into the same hisList, so list rows and
 * hisList entries share positions.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.HistoryAdvisoryAdapter;
import com.velvifen.android.organization.bean.HistoryAdvisoryBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdvisory extends Activity implements View.OnClickListener {
	private ImageView imgHistoryBack;
	private ListView lvHistoryAdvisory;
	private HistoryAdvisoryAdapter haAdapter;
	/**
	 * getData resets this to 1 before each request, and no other page number is requested here.
	 */
	private int mPagerindex = 1;
	private int mPagerSize = 5;
	private List<HistoryAdvisoryBean> hisList = new ArrayList<HistoryAdvisoryBean>();	
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_advisory);
		AgentApp.getInstance().addActivity(this);
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and this call would then throw.
		userId = this.getIntent().getExtras().getString("ExpertHisUserId");
		initView();
		// initView must run first, because the getData callback uses haAdapter and
		// lvHistoryAdvisory.
		getData();
	}

	private void getData() {
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		mPagerindex = 1;
		List<HttpParameter> httpParameters = new ArrayList<HttpParameter>();
		httpParameters.add(new HttpParameter("userId", userId));
		httpParameters.add(new HttpParameter("targetPageNo", String.valueOf(mPagerindex)));
		httpParameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(HistoryAdvisory.this, ConfigString.HISTORYADVICE, httpParameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("------HISTORYADVICE------", responseDataJson);
				try {
					// With org.json, getString also returns the JSON text of an array value, which
					// is then reparsed into a JSONArray.
					String str = new JSONObject(responseDataJson).getString("list");
					JSONArray jsonArray = new JSONArray(str);
					for (int i = 0; i < jsonArray.length(); i++) {
						HistoryAdvisoryBean haBean = new HistoryAdvisoryBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// All five keys must be present in every entry. A missing key throws
						// JSONException, which skips the remaining entries and the adapter update,
						// but beans added before the failure stay in hisList.
						haBean.setDoctorName(jsonObject.getString("doctorName"));
						haBean.setIcon(jsonObject.getString("icon"));
						haBean.setContent(jsonObject.getString("content"));
						haBean.setDoctorId(jsonObject.getString("doctorId"));
						haBean.setData(jsonObject.getString("data"));
						hisList.add(haBean);
					}
					haAdapter.setData(hisList);
					// The adapter is attached only after parsing succeeds, so the list shows
					// nothing until then.
					lvHistoryAdvisory.setAdapter(haAdapter);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressUtils.cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
                // On failure only the dialog is dismissed; the list stays empty and the user sees
                // no message.
                ProgressUtils.cancelProgressDialog();
			}
		});
	}

	private void initView() {
		imgHistoryBack = (ImageView) findViewById(R.id.img_history_back);
		imgHistoryBack.setOnClickListener(this);
		lvHistoryAdvisory = (ListView) findViewById(R.id.iv_history_advisory);
		haAdapter = new HistoryAdvisoryAdapter(HistoryAdvisory.this);
		lvHistoryAdvisory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The row position indexes straight into hisList because the adapter was given
				// that list, so tapping the third row opens the doctor from hisList.get(2).
				bundle.putString("DoctorUserId", hisList.get(position).getDoctorId());
				bundle.putString("familyUserId", userId);
				intent.setClass(HistoryAdvisory.this, TalkExpert.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_history_back:
			finish();
			break;

		default:
			break;
		}
	}

}
