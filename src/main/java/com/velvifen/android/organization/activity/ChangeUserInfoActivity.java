/*
 * Edits the logged-in user's profile: expertise names, introduction text and avatar. The screen
 * starts from the "good" and "introduction" intent extras, then setData fetches the server copy to
 * fill the avatar, summary and an expertise grid. The row tap toggles the grid panel, and the ok
 * button rebuilds nameList from entries whose ischeck is "1". A new avatar comes from the camera
 * (request 2) or the gallery (request 1), goes through the system crop (request 3), is saved under
 * path and is shown. Submit validates the fields, then sends the joined expertise names, the
 * summary and a Base64 avatar. On success it returns the label and introduction to the caller with
 * RESULT_OK.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.ExpertiseNameAdapter;
import com.velvifen.android.organization.bean.Expertise;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.UploadImage;
import com.velvifen.android.organization.view.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private ImageView tv_back, iv_userinfo_icon;
	private LinearLayout ll_userinfo_good, ll_good;
	private TextView tv_userinfo_goodname, ok;
	private EditText mIntroduction;
	private GridView gv_good;
	private ExpertiseNameAdapter adapter;
	/**
	 * Names of checked expertise entries; null until submitGood first runs, and submit refuses to
	 * proceed while it is null or empty.
	 */
	private List<String> nameList;
	/**
	 * Entries parsed from the server reply and shown by the adapter; submitGood treats ischeck "1"
	 * as selected.
	 */
	private List<Expertise> mList = new ArrayList<Expertise>();
	/**
	 * Directory where setPicToView writes the cropped avatar as head.jpg.
	 */
	public static String path = "/sdcard/myHead/";
	/**
	 * Cropped avatar; stays null until a crop result arrives, and submitData prefers it over the
	 * ImageView's drawable.
	 */
	private Bitmap head;
	private String good_name, introduction;
	private TextView submit;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_userinfo);
		AgentApp.getInstance().addActivity(this);
		mContext = this;
		Intent data = this.getIntent();
		good_name = data.getStringExtra("good");
		introduction = data.getStringExtra("introduction");
		initView();
		// Runs after initView because the response callback writes into views that initView looks
		// up.
		setData();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("更改资料");// 统计页面
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("更改资料");// 统计页面
	}

	private void initView() {
		tv_back = (ImageView) findViewById(R.id.tv_back);
		ll_userinfo_good = (LinearLayout) findViewById(R.id.ll_userinfo_good);
		tv_userinfo_goodname = (TextView) findViewById(R.id.tv_userinfo_goodname);
		ok = (TextView) findViewById(R.id.btn_ok);
		ll_good = (LinearLayout) findViewById(R.id.ll_good);
		gv_good = (GridView) findViewById(R.id.gv_good);
		submit = (TextView) findViewById(R.id.tv_submit);
		iv_userinfo_icon = (ImageView) findViewById(R.id.iv_userinfo_icon);
		mIntroduction = (EditText) findViewById(R.id.et_userinfo_introduction);
		mIntroduction.setText(introduction);
		tv_back.setOnClickListener(this);
		ll_userinfo_good.setOnClickListener(this);
		tv_userinfo_goodname.setText(good_name);
		ok.setOnClickListener(this);
		submit.setOnClickListener(this);
		iv_userinfo_icon.setOnClickListener(this);
		BitmapFactory.decodeFile(path + "head.jpg");// 从Sd中找头像，转换成Bitmap

	}

	private void setData() {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		HttpUtil.init("YOUR_APP_KEY");
		HttpUtil.request(ChangeUserInfoActivity.this, ConfigString.GET_USERINFO,
				parameters, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("获取用户信息==", responseDataJson);
						try {
							JSONObject json = new JSONObject(responseDataJson);
							// The whole response object is passed to RedPointHelper before any
							// field is read.
							RedPointHelper.dowithRedPoints(json, mContext);
							// getString throws when "icon", "list" or "summary" is absent; the
							// catch then leaves the views with the intent extra values and adds
							// nothing to mList.
							String icon = json.getString("icon");
							// 从网络上获取头像并更换
							String list = json.getString("list");
							String summary = json.getString("summary");
							// "list" is read as a string and re-parsed; for an array value
							// getString returns its JSON text.
							JSONArray jsonArray = new JSONArray(list);
							for (int i = 0; i < jsonArray.length(); i++) {
								Expertise expertise = new Expertise();
								JSONObject arrayJson = jsonArray
										.getJSONObject(i);
								expertise.setExpertise(arrayJson
										.getString("expertise"));
								expertise.setIscheck(arrayJson
										.getString("ischeck"));
								mList.add(expertise);
								// submitGood rescans all of mList on each pass, so after the last
								// item the label reflects every checked entry.
								submitGood();
							}
							ImageLoader.getInstance().displayImage(icon,
									iv_userinfo_icon);
							mIntroduction.setText(summary);
							// An empty list leaves the grid with no adapter.
							if (mList != null && mList.size() > 0) {
								adapter = new ExpertiseNameAdapter(
										ChangeUserInfoActivity.this, mList);
								gv_good.setAdapter(adapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed fetch leaves the fields holding the values passed in the intent.
					@Override
					public void onFailure(HttpException e, String responseString) {
					}
				});
	}

	/**
	 * @Description: 保存修改的资料(提交按钮)
	 */
	private void submitData() {
		ProgressUtils.showProgressDialog(this, "修改中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		List<String> good = new ArrayList<String>();
		// Prefers nameList; otherwise it splits the label on commas, so "A, B" becomes ["A", "B"]
		// after trimming.
		if (nameList != null && nameList.size() != 0) {
			for (int i = 0; i < nameList.size(); i++) {
				good.add(nameList.get(i));
			}
		} else {
			String names = tv_userinfo_goodname.getText().toString();
			String[] s = names.split(",");
			for (int i = 0; i < s.length; i++) {
				good.add(s[i].trim());
			}

		}
		// Example: ["A", "B"] with "**" gives "[A**B]".
		String expertiseNames = joinToString(good,"**");
		parameters.add(new HttpParameter("expertiseNames", expertiseNames));
		String summary = mIntroduction.getText().toString();
		parameters.add(new HttpParameter("summary", summary));
		
		// Without a new crop, the current ImageView image is encoded instead; that requires its
		// drawable to be a BitmapDrawable.
		if (head != null) {
			List<String> iconInfo = new ArrayList<String>();
			iconInfo.add(UploadImage.Bitmap2StrByBase64(head));
			// List.toString wraps the single Base64 string in brackets, giving "[<base64>]".
			parameters.add(new HttpParameter("icon", iconInfo.toString()));
		} else {
			List<String> iconInfo = new ArrayList<String>();
			iconInfo.add(UploadImage.Bitmap2StrByBase64(((BitmapDrawable) iv_userinfo_icon
					.getDrawable()).getBitmap()));
			parameters.add(new HttpParameter("icon", iconInfo.toString()));
		}
		HttpUtil.init("YOUR_APP_KEY");
		HttpUtil.request(ChangeUserInfoActivity.this,ConfigString.CHANGE_USERINFO,
				parameters, new HttpRequestCallBack() {

					@Override
					public void onSuccess(String ResponseDataJson) {
						Log.i("提交用户返回信息===", ResponseDataJson);
						ProgressUtils.cancelProgressDialog();
						// The caller receives the label text under "goodName", which differs from
						// the "good" key read in onCreate, plus the introduction text.
						Intent intent = new Intent();
						intent.putExtra("goodName", tv_userinfo_goodname
								.getText().toString());
						intent.putExtra("introduction",
								mIntroduction.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFailure(HttpException e,String responseString) {
						// On failure only the dialog is dismissed, and the screen stays open with
						// the edits intact.
						ProgressUtils.cancelProgressDialog();
					}
				});

	}

	/**
	 * 收集已选专长并显示
	 */
	private void submitGood() {
		// A new list on every call lets unchecked entries drop out instead of piling up.
		nameList = new ArrayList<String>();
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getIscheck().equals("1")) {
				nameList.add(mList.get(i).getExpertise());
			}
		}

		if (nameList.size() != 0) {
			for (int i = 0; i < nameList.size(); i++) {
				// List.toString gives "[A, B]", and the regex strips the brackets to "A, B", the
				// form submitData can split on commas. Each pass sets the same text.
				tv_userinfo_goodname.setText(nameList.toString().replaceAll(
						"\\[|\\]", ""));
			}
		} else {
			// Shown when no entry has ischeck "1".
			tv_userinfo_goodname.setText("请选择擅长技能");
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.tv_back:
			finish();
			break;
		// 提交键
		case R.id.tv_submit:
			String introduction = mIntroduction.getText().toString();
			// The checks run in order: introduction, then avatar drawable, then expertise; only
			// the first failure is reported.
			if (introduction.equals("") || introduction == null) {
				Toast.makeText(this, "医生简介不能为空", Toast.LENGTH_SHORT).show();
			} else if (iv_userinfo_icon.getDrawable() == null) {
				Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
			} else if (nameList == null || nameList.size() == 0) {
				Toast.makeText(this, "专长不能为空", Toast.LENGTH_SHORT).show();
			} else {
				submitData();

			}
			break;
		// 头像键
		case R.id.iv_userinfo_icon:
			new ActionSheetDialog(this)
					.builder()
					.setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("用相机更换头像", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// 打开照相机
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes to head.jpg at the external storage root,
									// the same file that case 2 in onActivityResult reads back,
									// not the file under path.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory(),
													"head.jpg")));
									// Request codes: 1 is gallery, 2 is camera, 3 is crop;
									// onActivityResult switches on them.
									startActivityForResult(intent, 2);
								}
							})
					.addSheetItem("去相册选择头像", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// 本地相册
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									// The gallery result carries the picked image URI in the
									// intent data, which case 1 passes to cropPhoto.
									startActivityForResult(intent, 1);
								}
							}).show();
			break;
		case R.id.ll_userinfo_good:
			// 设置可以选择的服务
			if (!ll_good.isShown()) {
				ll_good.setVisibility(View.VISIBLE);
			} else if (ll_good.isShown()) {
				ll_good.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_ok:
			// Hiding the panel and calling submitGood together commit the grid's selections to
			// nameList and the label.
			ll_good.setVisibility(View.GONE);
			submitGood();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相册获取
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				cropPhoto(uri);
			}
			break;
		// 如果是调用相机拍照时
		case 2:
			if (resultCode == RESULT_OK) {
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				// Both the gallery and camera paths feed cropPhoto, so an avatar is only applied
				// after the crop step returns.
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		// 取得裁剪后的图片
		case 3:
			// The crop result arrives as a bitmap under the "data" extra because of "return-data".
			// If no intent or no extras come back, the current avatar is kept.
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				head = extras.getParcelable("data");
				if (head != null) {
					setPicToView(head);// 保存在SD卡中
					iv_userinfo_icon.setImageBitmap(head);// 用ImageView显示出来

				}
			}
			break;
		}
		// The superclass is called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调用系统裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		// Returns to this activity as request 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 将头像放在SD卡上
	 */
	private void setPicToView(Bitmap m) {
		// When external storage is not mounted, nothing is written, but the caller still shows the
		// bitmap and keeps it in head for submit.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			file.mkdirs();// 创建文件夹
			String fileName = path + "head.jpg";
			// 保存图片
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileName);
				// Writes a JPEG at quality 100, replacing any earlier head.jpg in that directory.
				m.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// flush and close run in finally, so the stream is closed even after compress if
				// it opened.
				if (null != fos) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	    /**
	     * Puts tag only between items and wraps the result in brackets; an empty list gives "[]".
	     */
	    private static String joinToString(List<String> params,String tag) {
	        StringBuffer sb = new StringBuffer();
	        for (String p : params) {
	            if (sb.length() > 0)
	                sb.append(tag);
	            sb.append(p);
	        }
	        return "[" + sb.toString() + "]";
	    }
}
