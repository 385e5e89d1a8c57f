/*
 * Shows an invitation screen built from four extras of the launching intent: QR content, share
 * icon URL, a text value and an invitation code. onCreate reads the extras into fields, then
 * initView fills the views and encoding renders the QR code, so the fields must be set before
 * either call. The invitation code is shown next to the QR image, and the text value picks which
 * bracketed label is appended to the sort view. The share button passes the same URL and code to
 * SharedTools.showShare, and onResume and onPause report the page start and end to the analytics
 * agent.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.SharedTools;
import com.velvifen.android.organization.util.encoding.EncodingHandler;
import com.umeng.analytics.MobclickAgent;

public class Add extends Activity implements View.OnClickListener{
	
	private ImageView mAddQrCode;
	private ImageView mImgAddBack;
	private TextView mInvitationCode;
	private TextView mTvAddDhare;

	private TextView mSort;
	private String invitationCode;
	private String text;
	

	

	
	private String url;
	private String iconUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.activity_add);
		//向app  中增加一个activity
		AgentApp.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		// These four fields are read here because initView, encoding and the share click all use
		// them.
		url = bundle.getString("QRCODE");
		 iconUrl = bundle.getString("ShareIconOfUrl");
		 text = bundle.getString("text");
		 invitationCode = bundle.getString("InvitationCode");
		 
		initView();
		encoding(url);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("分享应用");	
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("分享应用");	

	}
	private void encoding(String url) {
		Bitmap qrCodeBitmap;
		try {
			// An empty URL skips encoding, so the QR view keeps whatever its layout shows; a
			// WriterException is only logged.
			if (!url.equals("")) {
				// 350 is passed as the size argument, and the result replaces the image in the QR
				// view.
				qrCodeBitmap = EncodingHandler.createQRCode(url, 350);
				mAddQrCode.setImageBitmap(qrCodeBitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
	private void initView() {//定位,找到id
		mImgAddBack = (ImageView) findViewById(R.id.img_add_back);
		mImgAddBack.setOnClickListener(this);
		mAddQrCode = (ImageView) findViewById(R.id.add_qrcode);
		mTvAddDhare = (TextView) findViewById(R.id.tv_add_share);
		mTvAddDhare.setOnClickListener(this);
		
		mInvitationCode = (TextView) findViewById(R.id.invitation);
		mInvitationCode.setText("邀请码 "+invitationCode);
		mSort = (TextView) findViewById(R.id.tv_sort);
		// The match ignores case, and any other text value selects the second label; the label is
		// appended to the view's existing text rather than replacing it.
		if(text.equalsIgnoreCase("小魔康复")){
			mSort.setText(mSort.getText().toString()+"["+"家庭版"+"]");
		}else{
			mSort.setText(mSort.getText().toString()+"["+"机构版"+"]");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add_back:
			finish();
			break;
		case R.id.tv_add_share:
			// The shared link is the same URL that was encoded into the QR image.
			SharedTools.showShare(this,url,iconUrl,"小魔医生","邀请码 "+invitationCode);
			break;
		default:
			break;
		}

	}

}
