/*
 * Shows one patient's case: the userId extra is sent to CASEBROWSE, and a success answer fills the
 * layout's views with the name, sex, age, diagnosis, record text and icon. A progress dialog
 * covers the request and is dismissed on both outcomes. An answer whose success field is not
 * "true", or that lacks a field read, ends in the 暂无病历 toast; a network failure gives 请检查网络.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 案例浏览: the case of the patient given by the extra userId (CASEBROWSE): icon, name, sex ("1"
 * 男, "2" 女), age, diagnosis and record.
 */
public class CaseBrowse extends Activity {

	/**
	 * Missing or failing icons fall back to the no-picture drawable. RGB_565 uses two bytes per
	 * pixel instead of four, and the image is cached in memory and on disc.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
			.showImageOnFail(R.drawable.plugin_camera_no_pictures).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_browse);
		AgentApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title_center)).setText("案例浏览");
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing extra gives null, and HttpUtil then leaves userId out of the form.
		getData(getIntent().getStringExtra("userId"));
	}

	private void getData(String userId) {
		ProgressUtils.showProgressDialog(this, "正在加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", userId));
		// Sets the shared static key just before this request, since HttpUtil signs with whatever
		// key was set last.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.CASEBROWSE, parameters, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String responseDataJson) {
				ProgressUtils.cancelProgressDialog();
				try {
					JSONObject json = new JSONObject(responseDataJson);
					// equalsIgnoreCase accepts "true" in any case. getString throws if success is
					// absent, which also ends on the toast below.
					if (json.getString("success").equalsIgnoreCase("true")) {
						// Sex codes other than "1" or "2" show an empty text.
						String sex = json.getString("sex");
						((TextView) findViewById(R.id.tv_patient_row_name)).setText(json.getString("name"));
						((TextView) findViewById(R.id.tv_patient_row_sex)).setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
						((TextView) findViewById(R.id.tv_patient_row_age)).setText(json.getString("age"));
						((TextView) findViewById(R.id.tv_case_diagnosis)).setText(json.getString("diagnosis"));
						((TextView) findViewById(R.id.tv_case_content)).setText(json.getString("content"));
						ImageLoader.getInstance().displayImage(json.getString("icon"),
								(ImageView) findViewById(R.id.iv_patient_row_icon), options);
						// Returns so the 暂无病历 toast runs only on a refused answer or a parse
						// error. Views filled before a failing getString stay filled.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(CaseBrowse.this, "暂无病历", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				ProgressUtils.cancelProgressDialog();
				Toast.makeText(CaseBrowse.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
