/*
 * Provides the login screen: onResume prefills the fields from shared preferences, and the login
 * button posts the encoded phone number and password to the server. A successful response stores
 * credentials and session values in preferences and in the LoginBean singleton, sets
 * MyApplication.sLOCAL, opens MainActivity and closes this screen. Other taps open the
 * password-reset or registration screens, and the back key is handed to DoubleClickExitHelper.
 */
package com.velvifen.android.organization.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.LoginBean;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DoubleClickExitHelper;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.util.UploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "LoginActivity";

	private TextView mTvLoginTitleLeft, mTvLoginTitleRight, mTvLoginTitleCenter;

	private EditText mEtUser, mEtPsw;

	private Button mBtnLogin;

	private String mUser, mPsw;

	private TextView mTvForgotPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {

		mTvLoginTitleLeft = (TextView) findViewById(R.id.tv_title_login_left);
		mTvLoginTitleLeft.setVisibility(View.GONE);
		mTvLoginTitleLeft.setOnClickListener(this);
		mTvLoginTitleCenter = (TextView) findViewById(R.id.tv_title_login_center);
		mTvLoginTitleRight = (TextView) findViewById(R.id.tv_title_login_right);
		mTvLoginTitleRight.setOnClickListener(this);

		mEtUser = (EditText) findViewById(R.id.et_user);
		mEtPsw = (EditText) findViewById(R.id.et_password);


		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTvForgotPassword = (TextView)findViewById(R.id.Tv_forgotPassword);

		mBtnLogin.setOnClickListener(this);
		mTvForgotPassword.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {

		// Runs on every resume, so returning from FindPassWordActivity after a successful reset
		// shows the number and password it saved; nothing is filled unless "STATUS" is true.
		SharedPreferences mSp = SharedPreferencesUtil.getRead(this);
		boolean mIsStatus = mSp.getBoolean("STATUS", false);
		if(mIsStatus){
			mEtUser.setText(mSp.getString("user", ""));
			mEtPsw.setText(mSp.getString("password", ""));
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created during field initialization with this activity; onKeyDown hands back-key events to
	 * it.
	 */
	DoubleClickExitHelper doubleClick = new DoubleClickExitHelper(this);
	private void getLoginInput() {
		mUser = mEtUser.getText().toString().trim();
		mPsw = mEtPsw.getText().toString().trim();
	}


	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_login:
			getLoginInput();
			// Inputs are trimmed first, so whitespace-only fields count as empty and get the
			// incomplete-input toast instead of sending a request.
			if (mUser.length()>0&&!mUser.isEmpty()&&mUser!=null&&mPsw.length()>0&&!mPsw.isEmpty()&&mPsw!=null) {
				sendLogin(mUser,mPsw);
			}else {
				Toast.makeText(getApplicationContext(), "检测输入内容是否完整", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Tv_forgotPassword:
			intent.setClass(this, FindPassWordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_title_login_right:
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		// This branch needs the left title view to be visible, but initViews sets it to GONE.
		case R.id.tv_title_login_left:
			exitLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a logout request with a fixed userId of "1" to EXIT_LOGIN; the result is reported only
	 * by toast, and no stored preference is changed.
	 */
	private void exitLogin() {
		ProgressUtils.showProgressDialog(this,"注销中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", "1"));
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(this, ConfigString.EXIT_LOGIN, parameters,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("注销返回信息==",responseDataJson);
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(getApplicationContext(), "注销失败，", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go to DoubleClickExitHelper, and its return value decides whether the event
		// is consumed; all other keys keep the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			return doubleClick.onKeyDown(keyCode, event);
		} else {

			return super.onKeyDown(keyCode, event);
		}
	}
	private void sendLogin(final String mobile, final String password) {
		// The credentials are encoded into a single userInfo parameter, the same form
		// FindPassWordActivity sends for a reset.
		String userInfo = UploadImage.encodeUserAndPassword(mobile,password);
		ProgressUtils.showProgressDialog(this,"登录中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userInfo", userInfo));
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(this, ConfigString.LOGIN, parameters,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String responseDataJson) {
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject json = new JSONObject(responseDataJson);
							String mSuccess = json.getString("success");
							// Logging in requires "success" to be "true" and "msg" to be "1"
							// (case-insensitive); any other value, or unparseable JSON, shows the
							// wrong-credentials toast.
							if (mSuccess.equalsIgnoreCase("true")) {
								String mMessage = json.getString("msg");
								if (mMessage.equalsIgnoreCase("1")) {
									// The editor commits only after "token", "userId" and
									// "bundling" have all been read; if one is missing, getString
									// throws before commit and nothing is saved.
									SharedPreferences.Editor mEdit = SharedPreferencesUtil.getWrite(LoginActivity.this);
									mEdit.putBoolean("STATUS",true);
									mEdit.putString("user", mobile);
									mEdit.putString("password",password);
									mEdit.putBoolean("isShow", true);
									mEdit.putString("token", json.getString("token"));
									mEdit.putString("userId", json.getString("userId"));
									mEdit.putString("bundling", json.getString("bundling"));
									mEdit.commit();
									LoginBean bean = LoginBean.getInstance();
									bean.setmUserId(json.getString("userId"));
									bean.setmBundling(json.getString("bundling"));
									// "lock" is read after the commit, so a response that lacks it
									// leaves the new preferences saved but skips MainActivity and
									// shows the wrong-credentials toast.
									MyApplication.sLOCAL = json.getString("lock");
									bean.setmLock(json.getString("lock"));
									// finish follows startActivity so that this screen is closed
									// once MainActivity opens.
									startActivity(new Intent(LoginActivity.this,MainActivity.class));
									LoginActivity.this.finish();
									Toast.makeText(getApplicationContext(),"登录成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(),"账号密码不正确", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(),"账号密码不正确", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(),"账号密码不正确", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(),"登录失败", Toast.LENGTH_SHORT).show();
						ProgressUtils.cancelProgressDialog();
					}
				});
	}

}
