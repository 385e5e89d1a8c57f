/*
 * Shows the explanation for one dictionary term. It reads the "label" extra from the launching
 * intent and puts it in both the title and the name views. It then posts userId and label to the
 * detail endpoint and loads the returned "webURL" into the WebView. The back icon closes the
 * screen.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryDictionaryDetailActivity extends Activity {

	private String label;
	private TextView title;
	private ImageView back;
	private TextView name;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dictionary_detail);
		AgentApp.getInstance().addActivity(this);
		// Must be read before initView and getData, because both use this value.
		label = getIntent().getStringExtra("label");
		initView();
		getData();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.tv_title);
		back = (ImageView) findViewById(R.id.iv_back);
		name = (TextView) findViewById(R.id.tv_name);
		title.setText(label);
		name.setText(label);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.wv_dictionary_detail);
		// Only the setting that lets script open windows is changed here; every other WebView
		// setting keeps its default.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	}
	private void getData() {
			ProgressUtils.showProgressDialog(this, "正在加载中...");
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
			parameters.add(new HttpParameter("label", label));
			HttpUtil.init("YOUR_SIGNING_KEY");
			HttpUtil.request(this, ConfigString.DICTIONARY_DETAIL, parameters, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String responseDataJson) {
					Log.i("字典详情返回数据===", responseDataJson);
					try {
						JSONObject json = new JSONObject(responseDataJson);
						String webURL = json.getString("webURL");
						
						// loadUrl only starts the page load, so the dialog closes as soon as
						// loading begins, not when the page has finished.
						mWebView.loadUrl(webURL);
						ProgressUtils.cancelProgressDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException exception, String message) {
					// Only a network failure shows this toast; a response without "webURL" is just
					// logged.
					ProgressUtils.cancelProgressDialog();
					Toast.makeText(RecoveryDictionaryDetailActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				}

			});
		
	}
}
