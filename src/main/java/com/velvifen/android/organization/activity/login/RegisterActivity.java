/*
 * Collects a phone number and a password entered twice and checks them in a fixed order. The phone
 * and password are then combined by UploadImage.encodeUserAndPassword into one userInfo parameter
 * and sent to REGISTER. Only an answer with success "true" and msg "1" counts as registered, which
 * shows a toast and closes the screen. Any other answer or a parse error gives 注册失败, and a
 * transport failure gives 请检查网络.
 */
package com.velvifen.android.organization.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.UploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册: a phone and a password typed twice, checked as FindPassWordActivity checks them, sent to
 * REGISTER; on success it returns to the login screen.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText mEtPhoneNum, mEtPassword, mEtConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		AgentApp.getInstance().addActivity(this);
		findViewById(R.id.tv_title_login_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_login_center)).setText("注册");
		findViewById(R.id.tv_title_login_right).setVisibility(View.GONE);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phoneNum);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassword);
		findViewById(R.id.btn_submint).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_login_left:
			finish();
			break;
		case R.id.btn_submint:
			String phone = mEtPhoneNum.getText().toString().trim();
			String password = mEtPassword.getText().toString().trim();
			String confirm = mEtConfirmPassword.getText().toString().trim();
			// The checks run in order and only the first failing one is reported. For example, an
			// empty confirm field reports 填写内容不全 before the phone is looked at.
			if (phone.isEmpty() || password.isEmpty() || confirm.isEmpty()) {
				toast("填写内容不全");
			} else if (!FindPassWordActivity.isMatchLength(phone, 11) || !FindPassWordActivity.isMobileNO(phone)) {
				toast("手机号码输入有误！");
			} else if (password.length() < 6 || confirm.length() < 6) {
				toast("密码不能少于6位");
			} else if (password.length() > 8 || confirm.length() > 8) {
				toast("密码不能大于8位");
			} else if (!password.equals(confirm)) {
				toast("两次密码输入不同");
			} else {
				sendRegister(phone, password);
			}
			break;
		default:
			break;
		}
	}

	private void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	private void sendRegister(String mobile, String password) {
		ProgressUtils.showProgressDialog(this, "注册中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		// The phone and password travel only inside this one encoded value.
		parameters.add(new HttpParameter("userInfo", UploadImage.encodeUserAndPassword(mobile, password)));
		// Sets the shared signing key used by the request that follows.
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(this, ConfigString.REGISTER, parameters, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String responseDataJson) {
				ProgressUtils.cancelProgressDialog();
				try {
					JSONObject json = new JSONObject(responseDataJson);
					// getString throws if either field is absent, which falls through to the
					// failure toast.
					if (json.getString("success").equalsIgnoreCase("true") && json.getString("msg").equals("1")) {
						toast("注册成功");
						finish();
						// Returning skips the failure toast below.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toast("注册失败");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressUtils.cancelProgressDialog();
				toast("请检查网络");
			}
		});
	}
}
