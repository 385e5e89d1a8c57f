/*
 * Shows the logged-in doctor's profile page and its settings entries. onCreateView binds the
 * views, starts the profile request, and shows the current cache size. The response fills the text
 * views and avatar, and also saves the user-guide URL that a later click reads back. A single
 * onClick switch handles every clickable row: some rows open activities, some show BindDialog or
 * AlertDialog popups, and one logs out. The avatar edit is started with request code 1, and
 * onActivityResult applies the returned text and the saved head image.
 */
package com.velvifen.android.organization.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.BindlerActivity;
import com.velvifen.android.organization.activity.ChangePasswordActivity;
import com.velvifen.android.organization.activity.ChangeUserInfoActivity;
import com.velvifen.android.organization.activity.FeedBack;
import com.velvifen.android.organization.activity.MyCollect;
import com.velvifen.android.organization.activity.login.LoginActivity;
import com.velvifen.android.organization.bean.MineBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DataCleanManager;
import com.velvifen.android.organization.util.IntentUtils;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.view.BindDialog;
import com.velvifen.android.organization.view.WebAppDoc;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FourFragment extends Fragment implements View.OnClickListener{
	
	private ImageView mIvMineIcon,
					  mIvMore;
	private TextView mTvMineName,
					 mTvMineTab,
					 mTvMineHospital,
					 mTvMineGood,
					 mTvMineConsulting,
					 mTvMineIntroduction,
					 mTvMineAppraise,
					 mTvMineArticle,
					 tv_clear_cache;
	
	private Button mBtnLoginOut;
	private LinearLayout software_comment,my_collect,clear_cache,chang_password,
						 about_software,idea_feedback,
						 mllSystemDocument,mllSystemQRcode,mBundling,callMosaic;
	private LinearLayout mLayoutintroduction;
	private Context mContext;
	private DataCleanManager dcManager;
	private ImageLoader loader;
	/**
	 * Filled only by setContent from the server response, and read by the introduction dialog in
	 * onClick.
	 */
	private String goods,introductions;//医生擅长、介绍
	private DisplayImageOptions options;// 配置图片加载及显示选项
	/**
	 * Kept as a field because the positive button's anonymous listener needs a reference to the
	 * dialog in order to cancel it.
	 */
	private AlertDialog malertDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, null);
		// Registers the host activity so AgentApp.onTerminate() in logout covers it.
		AgentApp.getInstance().addActivity(getActivity());
		mContext = this.getActivity();
		// The order matters because setContent, called when the request succeeds, needs loader and
		// options from initImageLoader and the text views bound by initView.
		initImageLoader();
		initView(view);
		initData();
		clearCache();
		return view;
	}
	private void initImageLoader(){
		loader = ImageLoader.getInstance();
		// All three states (loading, empty URI, failure) use the same placeholder drawable.
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so a 200x200 avatar takes about
		// 80 KB instead of 160 KB.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so the
		// analytics library can pair the two calls.
		MobclickAgent.onPageStart("我的");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的");
	}
	private void initData() {
		// This dialog is dismissed only in onSuccess after setContent, or in onFailure.
		ProgressUtils.showProgressDialog(this.getActivity(), "正在加载中...");
		List<HttpParameter> params = new ArrayList<HttpParameter>();
		params.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		// The signing utility is initialised with a key right before each request made from this
		// fragment.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this.getActivity(), ConfigString.MINE, params, new HttpRequestCallBack() {

			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("我的返回信息==", responseDataJson);
				JSONObject json;
				try {
					// getString throws JSONException when a key is absent, so every field read
					// below plus "URL" must be present. On an exception the catch skips
					// setContent, the URL save, and the dialog cancel.
					json = new JSONObject(responseDataJson);
					//处理小红点
					RedPointHelper.dowithRedPoints(json, mContext);
					//填写内容
					MineBean mineBean = new MineBean();
					mineBean.setArticle(json.getString("acticle"));
					mineBean.setAppraise(json.getString("appraise"));
					mineBean.setConsulting(json.getString("consulting"));
					mineBean.setGood(json.getString("good"));
					mineBean.setHospital(json.getString("hospital"));
					mineBean.setIcon(json.getString("icon"));
					mineBean.setIntroduction(json.getString("introduction"));
					mineBean.setName(json.getString("name"));
					mineBean.setTab(json.getString("tab"));	
					//获取医生系统使用指南
					String str = json.getString("URL");
					SharedPreferences.Editor editor = SharedPreferencesUtil
							.getWrite(FourFragment.this.mContext);
					editor.putString("MineURL",str);
					// commit() writes synchronously and returns only when the value is stored.
					editor.commit();
					setContent(mineBean);
					ProgressUtils.cancelProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException e, String responseInfo) {
				ProgressUtils.cancelProgressDialog();
				
			}
			
		});
		
	}
	
	/**
	 * goods and introductions are cached in fields for the introduction dialog. The avatar URL is
	 * handed to ImageLoader, which loads it asynchronously using the placeholder options.
	 */
	private void setContent(MineBean mineBean){
		goods = mineBean.getGood();
		introductions = mineBean.getIntroduction();
		mTvMineArticle.setText(mineBean.getArticle());
		mTvMineAppraise.setText(mineBean.getAppraise());
		mTvMineConsulting.setText(mineBean.getConsulting());
		mTvMineGood.setText(goods);
		mTvMineHospital.setText(mineBean.getHospital());
		mTvMineIntroduction.setText(mineBean.getIntroduction());
		mTvMineName.setText(mineBean.getName());
		mTvMineTab.setText(mineBean.getTab());
		loader.displayImage(mineBean.getIcon(), mIvMineIcon, options);
	}
	private void initView(View view) {
		mIvMineIcon = (ImageView)view.findViewById(R.id.iv_mine_icon);
		mTvMineName = (TextView)view.findViewById(R.id.tv_mine_name);
		mTvMineTab = (TextView)view.findViewById(R.id.tv_mine_tab);
		mTvMineHospital = (TextView)view.findViewById(R.id.tv_mine_hospital);
		mTvMineGood = (TextView)view.findViewById(R.id.tv_mine_good);
		mTvMineConsulting = (TextView)view.findViewById(R.id.tv_mine_consulting);
		mTvMineIntroduction = (TextView)view.findViewById(R.id.tv_mine_introduction);
		mTvMineAppraise = (TextView)view.findViewById(R.id.tv_mine_appraise);
		mTvMineArticle = (TextView)view.findViewById(R.id.tv_mine_acticle);
		mLayoutintroduction = (LinearLayout)view.findViewById(R.id.ll_introduction);
		mBtnLoginOut = (Button)view.findViewById(R.id.btn_login_out);
		mBtnLoginOut.setOnClickListener(this);
		software_comment = (LinearLayout)view.findViewById(R.id.ll_software_comment);
		my_collect = (LinearLayout)view.findViewById(R.id.ll_my_collect);
		clear_cache = (LinearLayout)view.findViewById(R.id.ll_clear_cache);
		about_software = (LinearLayout)view.findViewById(R.id.ll_about_software);
		idea_feedback = (LinearLayout)view.findViewById(R.id.ll_idea_feedback);
		chang_password = (LinearLayout)view.findViewById(R.id.ll_chang_password);
		tv_clear_cache = (TextView)view.findViewById(R.id.tv_clear_cache);
		callMosaic = (LinearLayout) view.findViewById(R.id.call_mosaic);
		mllSystemDocument = (LinearLayout) view.findViewById(R.id.ll_system_doc);
		mllSystemDocument.setOnClickListener(this);
		mllSystemQRcode = (LinearLayout) view.findViewById(R.id.ll_system_Qrcode);
		mllSystemQRcode.setOnClickListener(this);
	       //绑定设备
        mBundling = (LinearLayout)view.findViewById(R.id.ll_system_Bunding);
        mBundling.setOnClickListener(this);
        
        //根据绑定状态显示绑定设备入口
		if(MyApplication.getBundling().equalsIgnoreCase("0")){
			mBundling.setVisibility(View.VISIBLE);
		}else{
			mBundling.setVisibility(View.GONE);
		}
		mIvMineIcon.setOnClickListener(this);
		software_comment.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		about_software.setOnClickListener(this);
		idea_feedback.setOnClickListener(this);
		chang_password.setOnClickListener(this);
		mLayoutintroduction.setOnClickListener(this);
		my_collect.setOnClickListener(this);
		callMosaic.setOnClickListener(this);
	}
	/**
	 * Only reads the total cache size and shows it in tv_clear_cache; nothing is deleted here. If
	 * reading the size throws, the label keeps its layout text.
	 */
	private void clearCache(){
		dcManager = new DataCleanManager();
		try {
			String size = DataCleanManager.getTotalCacheSize(mContext);
			tv_clear_cache.setText(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		// One Intent is created for every click, but only the cases that start an activity use it.
		Intent intent = new Intent();
		switch(v.getId()){
		// The current texts of the good and introduction views are passed to the editor. Request
		// code 1 matches the single case in onActivityResult.
		case R.id.iv_mine_icon://头像更改
			//医生擅长介绍内容
			intent.putExtra("good", mTvMineGood.getText().toString());
			//医生简介介绍
			intent.putExtra("introduction", mTvMineIntroduction.getText().toString());
			intent.setClass(getActivity(), ChangeUserInfoActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_introduction://简介内容布局
			// The content view is inflated before show() so the views can be looked up afterwards
			// through ll and filled from the cached fields.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.item_alertdialog, null);
			malertDialog = new AlertDialog.Builder(this.getActivity())
					.setTitle("内容")
					.setView(ll)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							malertDialog.cancel();
						}
					}).show();
			TextView good = (TextView) ll.findViewById(R.id.tv_good);
			TextView introduction = (TextView) ll
					.findViewById(R.id.tv_introduction);
			good.setText(goods);
			introduction.setText(introductions);
			break;
		case R.id.ll_my_collect://我的收藏
			intent.setClass(this.getActivity(), MyCollect.class);
			startActivity(intent);
			break;
		case R.id.ll_chang_password://修改密码
			intent.setClass(this.getActivity(), ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.call_mosaic://呼叫小魔
			// BindDialog takes a title, message and button label. Hiding cancel leaves a single
			// button, which dials through IntentUtils and does not dismiss the dialog.
			BindDialog callDialog = new BindDialog(FourFragment.this.getActivity(), "呼叫小魔", "医生，您有什么事情可以直接呼叫小魔，我在线等你~", "呼叫小魔");
			callDialog.cancel.setVisibility(View.GONE);
			callDialog.sure.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentUtils.callPhoneIntent(mContext);
					
				}
			});
			callDialog.show();
			break;
		case R.id.ll_idea_feedback://意见反馈
			intent.setClass(getActivity(), FeedBack.class);
			startActivity(intent);
			break;
		case R.id.ll_software_comment://软件评价
			final BindDialog  sDialog= new BindDialog(FourFragment.this.getActivity(), "软件评价", "程序员哥哥很辛苦的研发呐，给个赞吧！拜托拜托！", "好的");
			// Both buttons only dismiss the dialog; no other action is taken.
			sDialog.cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sDialog.dismiss();
				}
			});
			sDialog.sure.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sDialog.dismiss();
				}
			});
			sDialog.show();
			break;
		case R.id.ll_clear_cache://清除缓存
			final BindDialog  cDialog= new BindDialog(FourFragment.this.getActivity(), "清除缓存", "您有好多的内容在这里呐！是否要清除呢？", "好的");
			cDialog.cancel.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cDialog.dismiss();
				}
			});
			cDialog.sure.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the cache, then reads the size again to refresh the label. If
					// anything throws, the label is left unchanged, but the dialog is still
					// dismissed.
					dcManager = new DataCleanManager();
					try {
						DataCleanManager.getTotalCacheSize(getActivity()).equals("0.0B");
						DataCleanManager.clearAllCache(getActivity());
						tv_clear_cache.setText(DataCleanManager.getTotalCacheSize(getActivity()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cDialog.dismiss();
				}
			});
			cDialog.show();
			break;
		case R.id.ll_about_software://关于软件
			// getAppInfo returns null when the package lookup fails, and that value is
			// concatenated into the message as is.
			String versionName = getAppInfo();
			final BindDialog  aDialog= new BindDialog(FourFragment.this.getActivity(), "关于软件", "您当前使用的是小魔医生"+versionName+"版本，版权归星河数据服务有限公司所有，感谢您的使用！", "好的");
			aDialog.cancel.setVisibility(View.GONE);
			aDialog.sure.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					aDialog.dismiss();
				}
			});
			aDialog.show();
			break;
		case R.id.ll_system_doc://医生系统使用指南
			SharedPreferences sp = SharedPreferencesUtil
					.getRead(FourFragment.this.getActivity());
			// Reads the guide URL saved by the profile response, or "" if none has been saved yet,
			// and passes it to WebAppDoc with a fixed title.
			String url = sp.getString("MineURL","");
			intent.setClass(FourFragment.this.getActivity(),
					WebAppDoc.class);
			intent.putExtra("orgUrl", url);
			intent.putExtra("orgName", "使用指南");
			startActivity(intent);
			break;
		case R.id.ll_system_Qrcode://关注我们
			// The dialog content is built in code: the QR image sits above a centred red caption
			// in a vertical layout.
			LinearLayout layout = new LinearLayout(this.getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			ImageView imageView = new ImageView(this.getActivity());
			TextView tv = new TextView(this.getActivity());
			tv.setGravity(Gravity.CENTER);
			tv.setText("扫码关注微信公众号");
			tv.setTextColor(this.getResources().getColor(R.color.red));
			imageView.setImageResource(R.drawable.qrcode);
			layout.addView(imageView);
			layout.addView(tv);
			Dialog dialog = new Dialog(this.getActivity(), R.style.dialog);
			dialog.setContentView(layout);
			dialog.show();
			break;
		case R.id.ll_system_Bunding://绑定设备
			// Uses mContext, which holds the same activity as getActivity() from onCreateView.
			intent.setClass(mContext, BindlerActivity.class);
			startActivity(intent);
			
			break;
		case R.id.btn_login_out:
			logout();
			break;
		}
	}
	/**
	 * 获取当前的application版本
	 */
	private String getAppInfo() {
		// Looks up this app's own package info and returns its versionName. Any exception is
		// swallowed and null is returned.
		try {
		String pName = getActivity().getPackageName();
		String versionName = getActivity().getPackageManager().getPackageInfo(pName, 0).versionName;
		int versionCode = getActivity().getPackageManager().getPackageInfo(pName, 0).versionCode;
			return versionName;
		} catch (Exception e) {
		}
		return null;
	}
	private void logout() {//安全退出登陆
		// Removes the stored credentials, token and profile keys and commits them synchronously
		// before the login screen is started.
		SharedPreferences.Editor editor = SharedPreferencesUtil.getWrite(getActivity());
		editor.remove("password");
		editor.remove("userId");
		editor.remove("token");
		editor.remove("icon");
		editor.remove("name");
		editor.remove("publicIcon");
		editor.remove("publicId");
		editor.remove("publicName");
		editor.commit();
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), LoginActivity.class);
		startActivity(intent);
		// Runs after LoginActivity is started, and ends what AgentApp tracks, including the host
		// activity registered in onCreateView.
		AgentApp.getInstance().onTerminate();
	}
	
	//----返回处理----
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data Intent is ignored, and resultCode is not checked, so any returned Intent
		// with request code 1 updates the views.
		if (data != null) {
			// Either extra is null if the editor did not put it, and setText(null) shows empty
			// text.
			String goodName = data.getStringExtra("goodName");
			String introduction = data.getStringExtra("introduction");
			switch (requestCode) {
			case 1:// 更换图像
				mTvMineGood.setText(goodName);
				mTvMineIntroduction.setText(introduction);
				//更新头像
				String pathHead = ChangeUserInfoActivity.path + "head.jpg";
				Bitmap bt = BitmapFactory.decodeFile(pathHead);
				mIvMineIcon.setImageBitmap(bt);
				break; 
			}
		}
	}
}
