/*
 * Lets the user type a message and submit it to a server endpoint, with a back control that closes
 * the screen. onCreate inflates the layout without a window title, registers the activity with
 * AgentApp and wires the title-bar views. Clicks go through onClick, where the send label checks
 * the text and passes it to sendMess. sendMess shows a progress dialog and posts the logged-in
 * user id and the text through HttpUtil. Its callback dismisses the dialog, then closes the
 * activity on success or shows an error toast on failure.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FeedBack extends Activity implements View.OnClickListener{
	public static final String TAG = "FeedBack";
	private ImageView mIvTitleLeft, mIvTitleRight;
	private RelativeLayout mRlTitleBarCenter,mRlTitleBarLeft,mRlTitleBarRight;
	private TextView mTvTitleCenter,mTvTitleRight;
	private EditText mEdText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		AgentApp.getInstance().addActivity(FeedBack.this);
		initViews();
	}

	private void initViews() {
		mEdText = (EditText) findViewById(R.id.et_feedback);
		mTvTitleCenter=(TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("意见反馈");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleLeft.setOnClickListener(this);
		mIvTitleLeft.setImageResource(R.drawable.back);

		// The id is spelled TV_title_right here, and onClick matches on that same spelling.
		mTvTitleRight = (TextView) findViewById(R.id.TV_title_right);

		// The title bar offers both an image and a text slot on the right, and this screen shows
		// only the text.
		mTvTitleRight.setVisibility(View.VISIBLE);
		mIvTitleRight.setVisibility(View.GONE);
		mTvTitleRight.setText("发送");

		mTvTitleRight.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.TV_title_right:
				// 发送反馈
				String messStr = mEdText.getText().toString();
				// Only an exactly empty string is rejected, so whitespace-only input such as "  "
				// passes and is sent.
				if(messStr.equals("")){
					Toast.makeText(this, "提交信息不能为空!", Toast.LENGTH_SHORT).show();
				}else{
					sendMess(messStr);
				}
				break;

			default:
				break;
		}

	}


	private void sendMess(String mstr) {
		ProgressUtils.showProgressDialog(this, "提交中...");
		List<HttpParameter> httpParameters = new ArrayList<HttpParameter>();
		httpParameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		httpParameters.add(new HttpParameter("content", mstr));
		// HttpUtil is given the key right before each request rather than once at startup.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(FeedBack.this, ConfigString.COMMIT_FEEDBACK, httpParameters, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("提交意见返回信息==", responseDataJson);
				ProgressUtils.cancelProgressDialog();
				Toast.makeText(FeedBack.this,"意见已提交成功！！！",Toast.LENGTH_SHORT).show();
				// The activity closes only on success; on failure it stays open with the typed
				// text still in the field, so the user can try again.
				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ProgressUtils.cancelProgressDialog();
				Toast.makeText(FeedBack.this, "提交失败！！！", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
