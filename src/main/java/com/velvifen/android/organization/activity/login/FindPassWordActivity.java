/*
 * Runs a password-reset screen in two stages: SMSSDK verifies the phone number with an SMS code,
 * then the new password is sent to the server. SMSSDK callbacks and a countdown thread both post
 * to mHandler, so handleMessage on the main thread updates the resend button and reacts to send
 * and verify results. A successful verify records the number and calls initNetData, which checks
 * connectivity before sendFindRegister posts the encoded credentials. On a server success the
 * number and password are saved to shared preferences, where LoginActivity reads them back, and
 * the screen closes.
 */
package com.velvifen.android.organization.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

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
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.util.UploadImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends Activity implements View.OnClickListener,
		Handler.Callback {

	public static final String TAG = "LoginActivity";

	private TextView mTvLoginTitleLeft, mTvLoginTitleRight, mTvLoginTitleCenter;

	private EditText mEtPhoneNum,mEtSecurityCode,mEtConfirmPassword,mEtNewLoginPassWord;

	private Button  mBtnGetSecurityCode,mBtnSubmit;


	private Dialog mDialog;

	/**
	 * Created on the main thread with this activity as its callback, so messages from SMSSDK and
	 * from the countdown thread are handled on the UI thread.
	 */
	public Handler mHandler = new Handler(this);

	private EventHandler eventHandler;

	private String telNum = null;

	private String password = null;

	private String ConfirmLoginPassword = null;

	private String SecurityCode = null;

	private static final int CHANGERNUM = 1;

	private static final int ENDNUM = 2;

	/**
	 * The countdown is shared by two sides: the timer thread decrements it, and handleMessage
	 * displays it and resets it to 60 on ENDNUM.
	 */
	private int seconds = 60;

	/**
	 * Set once a code has been requested for a valid number; a submit is refused with a toast
	 * until then.
	 */
	private boolean mGetStatus = false;

	/**
	 * mCheckStatus and mCheckedNum record that an SMS code was verified and for which number, so a
	 * later submit with the same number skips re-verification and goes straight to the server.
	 */
	private boolean mCheckStatus = false;

	private String mCheckedNum = null;

	private String NEWPSW = "NewPsw";

	private String REGISTER = "Register";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		AgentApp.getInstance().addActivity(this);
		initViews();
		initSMSSDK();
	}

	private void initSMSSDK() {
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// SMSSDK calls afterEvent off the UI thread, so the callback copies event, result and data
		// into a Message whose what stays 0; handleMessage therefore routes it to its default
		// branch rather than to CHANGERNUM or ENDNUM.
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}

	public void getSecurityCode(){
		// judgePhoneNums shows its own toast when the number is invalid, so nothing more is needed
		// on the false path.
		if (judgePhoneNums(telNum)) {
			SMSSDK.getVerificationCode("86",telNum);
			mGetStatus = true;
			// The button is disabled before the thread starts, so a second countdown thread can't
			// be launched while one is running.
			mBtnGetSecurityCode.setEnabled(false);
			// Counts down from the current value of seconds and posts CHANGERNUM once per second;
			// starting at 60, that is 60 label updates over about a minute, followed by ENDNUM.
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (; seconds > 0; seconds--) {
						mHandler.sendEmptyMessage(CHANGERNUM);
						if (seconds <= 0) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					mHandler.sendEmptyMessage(ENDNUM);
				}
			}).start();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case CHANGERNUM:
				// seconds is read when the message is handled, so the label shows the thread's
				// latest value, which may already be lower than when the message was posted.
				mBtnGetSecurityCode.setText("重新发送(" + seconds + ")");
				break;
			case ENDNUM:
				mBtnGetSecurityCode.setEnabled(true);
				mBtnGetSecurityCode.setText("获取验证码");
				seconds = 60;
				break;
			default:
				// SMSSDK callback: result -1 = complete, 0 = error; event 2 = code sent, 3 = code submitted
				int event = msg.arg1;
				int result = msg.arg2;
				Object data = msg.obj;
				if (result == -1) {
					if (event == 3) {
						Toast.makeText(getApplicationContext(), "提交验证码成功",
								Toast.LENGTH_SHORT).show();
						ProgressUtils.cancelProgressDialog();
						mCheckStatus = true;
						mCheckedNum = telNum;
						initNetData();
					} else if (event == 2) {
						Toast.makeText(getApplicationContext(), "验证码已经发送",
								Toast.LENGTH_SHORT).show();
					}
				}
				if (result == 0) {
					ProgressUtils.cancelProgressDialog();
					// For result 0 the SDK's data is a Throwable whose message is parsed as JSON;
					// a toast appears only for a positive "status" with a non-empty "detail", and
					// otherwise the error is just printed.
					Throwable throwable = (Throwable) data;
					throwable.printStackTrace();
					try {
						JSONObject object = new JSONObject(throwable
								.getMessage());
						String des = object.optString("detail");
						int status = object.optInt("status");
						if (status > 0 && !TextUtils.isEmpty(des)) {
							Toast.makeText(this,des,Toast.LENGTH_SHORT).show();
							return true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
		return true;
	}

	private boolean judgePhoneNums(String phoneNums) {
		boolean istrue = false;
		// Both checks must pass: the input must be exactly 11 characters and must match the mobile
		// pattern.
		if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
			istrue = true;
		} else {
			Toast.makeText(this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return istrue;
	}

	@SuppressLint("NewApi")
	public static boolean isMatchLength(String str, int length) {
		if (str.isEmpty()) {
			return false;
		} else {
			return str.length() == length;
		}
	}

	public static boolean isMobileNO(String mobileNums) {
		// The pattern is a 1, then one of the listed second digits, then nine more digits, 11
		// digits in all; for example, 13000000000 matches while 10000000000 fails on the second
		// digit.
		String telRegex = "[1][358471269]\\d{9}";
		if (TextUtils.isEmpty(mobileNums))
			return false;
		else
			return mobileNums.matches(telRegex);
	}

	/**
	 * Reads and trims all four fields into the shared strings; onClick calls it before each action
	 * so that every check uses the current input.
	 */
	private void getData() {
		telNum = mEtPhoneNum.getText().toString().trim();
		SecurityCode = mEtSecurityCode.getText().toString().trim();
		password = mEtNewLoginPassWord.getText().toString().trim();
		ConfirmLoginPassword = mEtConfirmPassword.getText().toString().trim();
	}

	private void initViews() {
		mTvLoginTitleLeft = (TextView) findViewById(R.id.tv_title_login_left);
		mTvLoginTitleLeft.setOnClickListener(this);
		mTvLoginTitleCenter = (TextView) findViewById(R.id.tv_title_login_center);
		mTvLoginTitleCenter.setText("找回密码");
		mTvLoginTitleRight = (TextView) findViewById(R.id.tv_title_login_right);
		mTvLoginTitleRight.setVisibility(View.GONE);
		mEtPhoneNum = (EditText) findViewById(R.id.et_phoneNum);
		mEtSecurityCode = (EditText) findViewById(R.id.et_SecurityCode);
		mEtNewLoginPassWord = (EditText) findViewById(R.id.et_NewLoginPassword);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassword);
		mBtnGetSecurityCode = (Button) findViewById(R.id.btn_gitSecurityCode);
		mBtnSubmit = (Button) findViewById(R.id.btn_submint);
		mBtnGetSecurityCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here so SMSSDK stops delivering events to a handler whose activity is gone.
		SMSSDK.unregisterEventHandler(eventHandler);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_gitSecurityCode:
				getData();
				getSecurityCode();
				break;
			case R.id.btn_submint:
				getData();
				// A number already verified on this screen goes straight to the server without a
				// new code; if the number has changed, control falls through to the full checks.
				if (mCheckStatus && telNum.equals(mCheckedNum)){
						initNetData();
				}else {
					if (mGetStatus) {
						if (checkRegister()) {
							// Passwords must be 6 to 8 characters after trimming: "abc12" (5) and
							// "abcdefghi" (9) are rejected, while "abc123" passes if the
							// confirmation matches.
							if (password.length() < 6
									|| ConfirmLoginPassword.length() < 6) {
								Toast.makeText(this, "密码不能少于6位",
										Toast.LENGTH_SHORT).show();
							} else if (password.length() > 8
									|| ConfirmLoginPassword.length() > 8) {
								Toast.makeText(this, "密码不能大于8位",
										Toast.LENGTH_SHORT).show();
							} else {
								if (password.equals(ConfirmLoginPassword)) {

									// Verification is asynchronous: the result arrives in
									// handleMessage as event 3, which dismisses this progress
									// dialog and calls initNetData.
									SMSSDK.submitVerificationCode("86", telNum,
											mEtSecurityCode.getText().toString().trim());
									ProgressUtils.showProgressDialog(this);
								} else {
									Toast.makeText(getApplicationContext(),
											"两次密码输入不同",
											Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(getApplicationContext(), "填写内容不全",
									Toast.LENGTH_SHORT).show();
						}
					} else{
						Toast.makeText(getApplicationContext(), "还未获取手机验证码",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tv_title_login_left:
				finish();
				break;
			default:
				break;
		}
	}

	private void initNetData() {
		// With no connection, an alert is shown and no request is sent; the user must submit again
		// once back online.
		if (NetworkType.isConnect(this) == false) {
			new AlertDialog.Builder(this)
					.setTitle("网络错误")
					.setMessage("网络连接失败，请确认网络连接")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									if (mDialog != null && mDialog.isShowing()) {
										mDialog.dismiss();
									}
								}
							}).show();
		} else {
			sendFindRegister(telNum, password);
		}
	}

	private boolean checkRegister() {
		boolean isshow = false;
		if (telNum.length() > 0 && !telNum.isEmpty() && telNum != null
				&& SecurityCode.length() > 0 && !SecurityCode.isEmpty()
				&& SecurityCode != null && password.length() > 0
				&& !password.isEmpty() && password != null) {
			isshow = true;
		} else {
			Toast.makeText(getApplicationContext(), "请仔细检查所填内容",
					Toast.LENGTH_SHORT).show();
		}
		return isshow;
	}

	/**
	 * The password parameter shadows the field of the same name; initNetData passes that field in,
	 * so both hold the same value.
	 */
	private void sendFindRegister(final String mobile, final String password) {
		ProgressUtils.showProgressDialog(this);
		String userInfo = UploadImage.encodeUserAndPassword(mobile, password);
		Toast.makeText(getApplicationContext(), "创建新密码",
				Toast.LENGTH_SHORT).show();
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userInfo", userInfo));
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(this, ConfigString.FORGET_PASSWORD, parameters,
				new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("-----NEWPASSWORD--LoginActivity", ""
								+ responseDataJson);
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject json = new JSONObject(responseDataJson);
							// "lock" is read before "success", so a response without it throws
							// JSONException and shows the failure toast even when success is true.
							MyApplication.sLOCAL = json.getString("lock");
							String mSuccess = json.getString("success");
							// A "success" value other than "true" ends here without any toast.
							if (mSuccess.equalsIgnoreCase("true")) {
								String mMessage = json.getString("msg");
								if (mMessage.equalsIgnoreCase("1")) {
									Toast.makeText(getApplicationContext(),
											"成功", Toast.LENGTH_SHORT).show();
									// These keys are the ones LoginActivity.onResume reads to
									// prefill the login form, so the new password appears there
									// after this screen finishes.
									SharedPreferences.Editor mEdit = SharedPreferencesUtil
											.getWrite(FindPassWordActivity.this);
									mEdit.putBoolean("STATUS", true);
									mEdit.putString("user", mobile);
									mEdit.putString("password", password);
									mEdit.commit();
									FindPassWordActivity.this.finish();

								} else {
									Toast.makeText(getApplicationContext(),
											"失败", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "请检查网络",
								Toast.LENGTH_SHORT).show();
						ProgressUtils.cancelProgressDialog();
					}
				});
	}

}
