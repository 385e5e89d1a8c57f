/*
 * Lets the logged-in user change their password. Tapping the modify button reads the old, new and
 * confirmation fields and checks them locally. Only when all checks pass does commitPassword send
 * the user id and the encoded old and new passwords. A progress dialog is shown before the request
 * and cancelled in both callbacks. The boolean "success" in the JSON reply decides whether the
 * screen closes. A shared TextWatcher type is attached to all three fields to turn their cursors
 * on when text changes.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velvifen.android.organization.util.UploadImage;
import com.velvifen.android.organization.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private ImageView mImgForgetPswBack;
	private Button mBtnModify;
	private EditText mEdOldModifypsw, mEdNewModifypsw, mEdConfirmModifypsw;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modifypassword);
		AgentApp.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		mImgForgetPswBack = (ImageView) findViewById(R.id.img_forgetpsw_back);
		mImgForgetPswBack.setOnClickListener(this);
		mBtnModify = (Button) findViewById(R.id.btn_modify);
		mBtnModify.setOnClickListener(this);
		mEdOldModifypsw = (EditText) findViewById(R.id.ed_old_modifypsw);
		mEdOldModifypsw.addTextChangedListener(new onEditTextChanged());
		mEdNewModifypsw = (EditText) findViewById(R.id.ed_new_modifypsw);
		mEdNewModifypsw.addTextChangedListener(new onEditTextChanged());
		mEdConfirmModifypsw = (EditText) findViewById(R.id.ed_comfire_modifypsw);
		mEdConfirmModifypsw.addTextChangedListener(new onEditTextChanged());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_forgetpsw_back:
			finish();
			break;

		case R.id.btn_modify:
			String OldModifyPsw = mEdOldModifypsw.getText().toString();
			String NewModifyPsw = mEdNewModifypsw.getText().toString();
			String confirmModifyPsw = mEdConfirmModifypsw.getText().toString();
			// Length is checked before anything else, so new "abc" with confirmation "abcd" gets
			// the too-short message rather than the mismatch one. The old password's length is not
			// checked here.
			if (NewModifyPsw.length() >= 6 && confirmModifyPsw.length() >= 6) {

				// Mismatch is tested before the old-password comparison, so the request is made
				// only when new equals confirmation and differs from old.
				if (!NewModifyPsw.equals(confirmModifyPsw)) {
					Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT)
							.show();
				} else if (NewModifyPsw.equals(OldModifyPsw)) {
					Toast.makeText(this, "新旧密码不能一样", Toast.LENGTH_SHORT).show();
				} else {
					commitPassword(OldModifyPsw, NewModifyPsw);
				}
			} else {
				Toast.makeText(this, "密码不能少于六位", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * @Description: 提交修改密码
	 */

	private void commitPassword(String oldPassword, String newPassword) {
		// Both onSuccess and onFailure cancel this dialog, so every reply path dismisses it.
		ProgressUtils.showProgressDialog(this, "修改密码中...");

		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		// Only the encodePassword results are added as parameters; the raw field text is not put
		// into the request.
		parameters.add(new HttpParameter("oldUserInfo", UploadImage
				.encodePassword(oldPassword)));
		parameters.add(new HttpParameter("newUserInfo", UploadImage
				.encodePassword(newPassword)));
		HttpUtil.init("YOUR_APP_KEY");
		HttpUtil.request(this,
				ConfigString.CHANGE_PASSWORD,
				parameters, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String ResponseDataJson) {
						Log.i("修改密码返回信息===", ResponseDataJson);
						ProgressUtils.cancelProgressDialog();
						JSONObject json;
						try {
							json = new JSONObject(ResponseDataJson);
							// A missing or non-boolean "success" throws JSONException, which falls
							// into the catch below and shows the same failure toast as a false
							// value.
							Boolean success = json.getBoolean("success");
							if (success) {
								// The toast after finish still shows because it uses the activity
								// as context, which stays valid until it is destroyed.
								finish();
								Toast.makeText(ChangePasswordActivity.this, "修改成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ChangePasswordActivity.this, "修改失败",
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ChangePasswordActivity.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException e, String responseString) {
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(ChangePasswordActivity.this, "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Each field gets its own instance, but every instance acts on all three fields; only
	 * beforeTextChanged does any work.
	 */
	class onEditTextChanged implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// An edit in any one field makes the cursor visible in all three fields at once.
			mEdOldModifypsw.setCursorVisible(true);
			mEdNewModifypsw.setCursorVisible(true);
			mEdConfirmModifypsw.setCursorVisible(true);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
