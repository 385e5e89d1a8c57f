/*
 * Shows recovery dictionary terms as a tag cloud, lets the user search them by keyword, and opens
 * a detail screen for a tapped term. onCreate builds the views and then runs the first load
 * through getData. Later searches go through searchData, started from the keyboard or the search
 * button. Both methods post userId and key0 to the same endpoint, collect the "label" of each
 * entry in the returned "list", and pass them to setAdapter. setAdapter rebuilds the tag cloud and
 * wires each tap to RecoveryDictionaryDetailActivity.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.TagBaseAdapter;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.view.floplayout.TagCloudLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryDictionaryActivity extends Activity implements View.OnClickListener{

	private TagCloudLayout mContainer;
	private TagBaseAdapter mAdapter;
	private Context mContext;
	private List<String> mList;
	/**
	 * Starts as a single space, but initView overwrites it with the search box's text before
	 * onCreate reads it for the first load.
	 */
	private String key = " ";

	private ImageView ivTitleLefts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recovery_dictionary);
		AgentApp.getInstance().addActivity(this);
		mContext = this;
		initView();
		// Reads the key field at this point, after initView has already replaced it.
		getData(key);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so each
		// visit is recorded as one page.
		MobclickAgent.onPageStart("康复字典");
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("康复字典");
	}
	/**
	 * Initial load. Unlike searchData, it shows no toast when the returned list is empty.
	 */
	private void getData(String key) {
		// Every outcome cancels this dialog: success, a JSON parse error and a network failure.
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("key0", key));
		HttpUtil.init("YOUR_SIGNING_KEY");
		HttpUtil.request(this, ConfigString.DICTIONARY, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("康复字典返回数据===", responseDataJson);
				try {
					JSONObject json = new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(json, mContext);
					String listJson = json
							.getString("list");
					// Android's org.json getString turns any value into text, so "list" is handled
					// whether it arrives as a nested array or as a string holding one; the text is
					// then parsed again.
					JSONArray jsonArray = new JSONArray(listJson);
					// A fresh list replaces the old one, so earlier results are dropped rather
					// than merged. An entry without "label" throws before setAdapter runs, and the
					// old tags then stay on screen.
					mList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray
								.getJSONObject(i);
						mList.add(jsonObject.getString("label"));
					}
					setAdapter(mList);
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
	
	private void searchData(String key) {
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("key0", key));
		HttpUtil.init("YOUR_SIGNING_KEY");
		HttpUtil.request(this, ConfigString.DICTIONARY, parameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("康复字典返回数据===", responseDataJson);
				try {
					JSONObject json = new JSONObject(responseDataJson);
					RedPointHelper.dowithRedPoints(json, mContext);
					String listJson = json
							.getString("list");
					JSONArray jsonArray = new JSONArray(listJson);
					mList = new ArrayList<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray
								.getJSONObject(i);
						mList.add(jsonObject.getString("label"));
					}
					// An empty result still reaches setAdapter below, so the cloud is cleared as
					// well as the toast being shown.
					if(mList.size()==0){
						Toast.makeText(RecoveryDictionaryActivity.this,"暂无相关术语解释",Toast.LENGTH_SHORT).show();
					}
					setAdapter(mList);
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

	private EditText edExpertSearchs;
	/**
	 * A new adapter is built on every load. The click listener captures labels, so a tapped
	 * position always indexes the list that is currently displayed.
	 */
	private void setAdapter(final List<String> labels) {
		mAdapter = new TagBaseAdapter(this, labels);
		mAdapter.notifyDataSetChanged();
		mContainer.setAdapter(mAdapter);
		mContainer.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

			@Override
			public void itemClick(int position) {
				Intent intent = new Intent();
				// labels is the list this listener was built with. For example, with labels [A, B,
				// C], tapping position 1 sends "B" as the "label" extra.
				intent.putExtra("label", labels.get(position));
				intent.setClass(RecoveryDictionaryActivity.this, RecoveryDictionaryDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		mContainer = (TagCloudLayout) this.findViewById(R.id.container);
		this.findViewById(R.id.search).setOnClickListener(this);
		ivTitleLefts = (ImageView) this.findViewById(R.id.iv_title_lefts);
		ivTitleLefts.setOnClickListener(this);
		edExpertSearchs = (EditText) findViewById(R.id.ed_expert_searchs);
		key = edExpertSearchs.getText().toString();
		edExpertSearchs.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The trimmed text is stored on every editor action, even on actions that do not
				// start a search.
				key = edExpertSearchs.getText().toString().trim();
				// Matches the keyboard's search action or an Enter key event. The event may be
				// null for IME actions, so it is checked first.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Text of only spaces trims to "", so it shows the toast and consumes the
					// action without sending a request.
					if(key==null ||"".equals(key)){
						Toast.makeText(RecoveryDictionaryActivity.this,"请输入单位关键字",Toast.LENGTH_SHORT).show();
						return true;
					}else{
						searchData(key);
					}
					return true;
				}
				// Returning false lets other editor actions keep their default handling.
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Unlike the keyboard path, this one does not check for empty text, so an empty box
			// sends key0 as "".
			key = edExpertSearchs.getText().toString().trim();
			searchData(key);
			break;
		case R.id.iv_title_lefts:
			finish();
			break;
		default:
			break;
		}
	}

}
