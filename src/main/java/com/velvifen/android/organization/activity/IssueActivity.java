/*
 * Lets the user compose a post with a title, content, one label and up to nine pictures, then
 * sends it to the server in one signed request. The pictures live in the static list
 * Bimp.tempSelectBitmap. The grid adapter renders that list, the camera result and delete buttons
 * change it, onResume redraws it, and onDestroy recycles and empties it. The title-bar send button
 * checks the label, content, title and pictures in that order, then sets mIsSend and calls
 * uploadImage, which Base64-encodes every picture and posts all fields. The callbacks clear
 * mIsSend so another attempt is possible, and a reply whose success field reads true sets a result
 * and closes the screen.
 */
package com.velvifen.android.organization.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MainActivity;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.ImageItem;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.Bimp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DownLoadFile;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.ShowPointStatusCode;
import com.velvifen.android.organization.util.ToastUtils;
import com.velvifen.android.organization.util.UploadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表
 */
public class IssueActivity extends Activity {
	/* 发表页面 */
	public static final String TAG = "IssueActivity";
	private ImageView mIvTitleLeft, mIvTitleRight;
	private RelativeLayout mRlTitleBarLeft, mRlTitleBarRight,mRlTitleBarCenter,mRlflag;
	private TextView mTvTitleCenter, mTvTitleRight,mtvFlag;
	private GridView mRvIMG;
	private AlertDialog malertDialog;
	private EditText mEtRecordContent, mEtTitle;
	private IMGAdapter mAdapter;
	private View view;
	private LinearLayout ll_popup;
	public static Bitmap bimap;
	private PopupWindow pop;
	/**
	 * Base64 strings of the selected pictures, rebuilt by uploadImage on every send and sent as
	 * one string through its toString form.
	 */
	private List<String> list=new ArrayList<String>();
	private final int TAKE_PICTURE=1 ;
	private String mTitle,mContent,mFlag,fileDst;
	/**
	 * Target file for the next camera shot; the camera handler replaces it with a fresh
	 * timestamped name before each launch and onActivityResult reads it back, so it must not
	 * change between the two.
	 */
	String filepath = DownLoadFile.path+"IMG"+System.currentTimeMillis();
	/**
	 * Set when a send starts and cleared in every callback path, so repeated taps while a request
	 * is running only show a toast instead of posting twice.
	 */
	private boolean mIsSend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains
		// text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.setContentView(R.layout.activity_issue);
		AgentApp.getInstance().addActivity(this);
		initViews();
	}


	private void initViews() {
		mRlTitleBarLeft = (RelativeLayout) findViewById(R.id.rl_title_left);
		mRlTitleBarCenter = (RelativeLayout) findViewById(R.id.rl_title_center);
		mTvTitleRight = (TextView) findViewById(R.id.TV_title_right);
		mTvTitleRight.setText("发表");
		mTvTitleRight.setVisibility(View.VISIBLE);
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleRight.setVisibility(View.GONE);
		mRlTitleBarRight = (RelativeLayout) findViewById(R.id.rl_title_right);
		// Send handler: each failed check shows its own toast and stops, so only the first missing
		// item is reported; with no label and no text, for example, only the label message
		// appears.
		mRlTitleBarRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContent = mEtRecordContent.getText().toString();
				mTitle = mEtTitle.getText().toString();
				// mFlag is also written by the label dialog while a radio button is checked, but
				// it is reloaded here from mtvFlag, so only a label confirmed with the positive
				// button counts.
				mFlag=mtvFlag.getText().toString();
				// A field counts as filled when its text is non-empty; text made only of spaces
				// passes these checks.
				if(!(mFlag.length()>0&&!mFlag.equalsIgnoreCase(""))){
					Toast.makeText(IssueActivity.this, "没有选中标签", Toast.LENGTH_SHORT)
					.show();	
					mRlTitleBarRight.setEnabled(true);
				}else{
					if (!(mContent.length()>0&&!mContent.equalsIgnoreCase(""))) {
						Toast.makeText(IssueActivity.this, "没有输入内容", Toast.LENGTH_SHORT)
						.show();
						mRlTitleBarRight.setEnabled(true);
					}else if(!(mTitle.length()>0&&!mTitle.equalsIgnoreCase(""))){
						Toast.makeText(IssueActivity.this, "没有输入标题", Toast.LENGTH_SHORT)
						.show();
						mRlTitleBarRight.setEnabled(true);
					} else if(Bimp.tempSelectBitmap == null || Bimp.tempSelectBitmap.size() <= 0){
						Toast.makeText(IssueActivity.this, "还没有选择图片", Toast.LENGTH_SHORT)
						.show();
						mRlTitleBarRight.setEnabled(true);
					}else {
						if (mIsSend) {
							ToastUtils.showToast(IssueActivity.this, "正在提交中...", Toast.LENGTH_SHORT);
						}else if (!mIsSend) {
							mIsSend = true;
							uploadImage();
						}
					}
				}

			}
		});
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("发表话题");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRvIMG = (GridView) findViewById(R.id.ll_gridview_img);
		mAdapter = new IMGAdapter();
		mRvIMG.setAdapter(mAdapter);
		// The grid has one more cell than there are pictures; only a tap on that last cell, at
		// index size, hides the keyboard and opens the picture-source popup.
		mRvIMG.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position==Bimp.tempSelectBitmap.size() ) {
					Log.i("IssueActivity", "加入图片");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtTitle.getWindowToken(), 0);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(IssueActivity.this, R.anim.push_up_in));
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				} 
			}
		}); // 为GridView注册一个监听器，当某条目被选择时响应。
		mEtRecordContent = (EditText) findViewById(R.id.Edt_content);
		mEtRecordContent.clearFocus();
		mEtTitle =(EditText) findViewById(R.id.Edt_Title);
		mtvFlag=(TextView) findViewById(R.id.tv_flag);
		mRlflag=(RelativeLayout) findViewById(R.id.rl_flag);
		mRlflag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAlertDialog(IssueActivity.this);
			}
		});
		initPop();
	}

	@Override
	protected void onDestroy() {
		// Recycles every picture bitmap before emptying the shared list, so the next post starts
		// with no pictures; a recycled bitmap can no longer be drawn.
		for(int i=0;i<Bimp.tempSelectBitmap.size();i++){
			Bimp.tempSelectBitmap.get(i).getBitmap().recycle();
		}
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}
	
	/**
	 * 设置标签
	 * @param context
	 */
	private void showAlertDialog(Context context) {
		// Builds a new dialog on each call; the radio group writes the chosen label into mFlag as
		// soon as a button is checked, and only the positive button copies it to mtvFlag, which is
		// what the send handler reads.
		View view = LayoutInflater.from(IssueActivity.this).inflate(R.layout.radiobutton, null);
		RadioGroup group=(RadioGroup) view.findViewById(R.id.group);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.IssueFlag_talck:
					mFlag = "话题";
					break;
				case R.id.Issue_article:
					mFlag = "文章";
					break;
				case R.id.IssueFlag_case:
					mFlag = "案例";
					break;
				case R.id.Issue_ReViews:
					mFlag = "心得";
					break;

				default:
					break;
				}
			}
		});
		malertDialog = new Builder(context)
		.setTitle("选择标签")
		.setView(view)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// If no radio button was checked in this dialog, mFlag still holds its
						// earlier value, which may be the text last read from mtvFlag.
						mtvFlag.setText(mFlag);
						malertDialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						malertDialog.cancel();
					}
				}).show();
	}
	
	/**
	 * Builds the bottom popup once; it offers camera, album and cancel and is shown by the grid's
	 * add cell.
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_bottom, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popupwindow);
		pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the focusable popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);

		pop.setContentView(view);
		View parent = view.findViewById(R.id.view);

		LinearLayout camera = (LinearLayout) view.findViewById(R.id.ll_camera);
		LinearLayout photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);


		// Tapping the area around the panel closes the popup and stops the slide-in animation
		// started when it was shown.
		parent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// At most nine pictures: with nine already chosen, the camera is not opened.
				if (Bimp.tempSelectBitmap.size() < 9) {
					// A new timestamped name for each shot keeps earlier pictures from being
					// overwritten; missing parent directories are created because the camera app
					// writes the file there.
					filepath = DownLoadFile.path+"IMG"+System.currentTimeMillis();
					File file=new File(filepath);
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to filepath, so
					// onActivityResult only needs to record that path.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, TAKE_PICTURE);
					pop.dismiss();
				} else {
					Toast.makeText(IssueActivity.this, "选择图片已达最大限度", Toast.LENGTH_SHORT).show();
				}
			}
		});
		photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The album screen is started without expecting a result; any change it makes to
				// the shared picture list appears when onResume redraws the grid.
				Intent intent = new Intent(IssueActivity.this, AlbumActivity.class);
				startActivity(intent);
				pop.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera result adds a picture; a cancelled shot adds nothing, yet the
		// grid is redrawn for every request code.
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				ImageItem imageItem = new ImageItem();
				imageItem.setImagePath(filepath);
				Bimp.tempSelectBitmap.add(imageItem);
			}
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws after returning from another screen, such as the album, so the grid matches the
		// shared list.
		if (Bimp.tempSelectBitmap != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Grid adapter over the shared picture list plus one trailing add cell; with three pictures
	 * getCount is 4, positions 0 to 2 show pictures with delete buttons and position 3 shows the
	 * add icon.
	 */
	private class IMGAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below the list size; the trailing add cell has no backing
			// item.
			return Bimp.tempSelectBitmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their views in a ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(IssueActivity.this).inflate(R.layout.item_imageview_rerecord,parent, false);
				holder = new ViewHolder();
				holder.ivIMG = (ImageView) convertView.findViewById(R.id.item_record_image);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (Bimp.tempSelectBitmap.size() == position) {
				Bitmap add_pic = BitmapFactory.decodeResource(getResources(),R.drawable.icon_addpic_unfocused);
				holder.ivIMG.setImageBitmap(add_pic);
				holder.ivDelete.setVisibility(View.GONE);
			} else {
				Bimp.tempSelectBitmap.get(position).getBitmap();
				holder.ivIMG.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
				holder.ivDelete.setVisibility(View.VISIBLE);
			}
			// The listener is replaced on every bind and captures this position, so deleting
			// removes exactly the picture shown in this cell, and the redraw moves each later
			// picture one cell back.
			holder.ivDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bimp.tempSelectBitmap.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		private class ViewHolder {
			private ImageView ivDelete;
			private ImageView ivIMG;
		}
	}
	
	
	/**
	 * The send handler calls this after its checks pass and mIsSend is set; the picture list is
	 * then non-empty, so every picture is encoded.
	 */
	public void uploadImage(){
			// 清除上次提交留下的图片数据
			list.clear();
			if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size()>0 ) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						list.add(UploadImage.Bitmap2StrByBase64(Bimp.tempSelectBitmap.get(i).getBitmap()));
					}
			}
			// The progress dialog is cancelled in both callbacks.
			ProgressUtils.showProgressDialog(IssueActivity.this,"加载中...");
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
			parameters.add(new HttpParameter("content", mContent));
			// list.toString() joins the Base64 strings into one text value; two pictures, for
			// example, give "[s1, s2]", brackets and comma-space included.
			parameters.add(new HttpParameter("imagedata", list.toString()));
			parameters.add(new HttpParameter("labels", mFlag));
			parameters.add(new HttpParameter("title", mTitle));
			
			
			//初始化签名密钥
			 HttpUtil.init("YOUR_SIGN_KEY");
			 //进行网络请求
			 HttpUtil.request(IssueActivity.this, ConfigString.SENDTALK, parameters, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String responseDataJson) {
					Log.i("--TAG", responseDataJson);
					ProgressUtils.cancelProgressDialog();
					try {
						JSONObject json = new JSONObject(responseDataJson);
						// getString throws JSONException when success is absent, which lands in
						// the catch; a present value other than true leaves the screen open with
						// no message.
						String msg=json.getString("success");
						if (msg.equalsIgnoreCase("true")) {
							Toast.makeText(IssueActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(IssueActivity.this, MainActivity.class);
							// The screen that started this one receives
							// ShowPointStatusCode.sCOMMUNITYEDITOR as the result code; the intent
							// carries no extras.
							setResult(ShowPointStatusCode.sCOMMUNITYEDITOR, intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mIsSend = false;
					}
					// Also reached after success, while the screen is finishing; on a reply that
					// is not true, this lets the user send again.
					mIsSend = false;
				}
				
				@Override
				public void onFailure(HttpException exception, String errorMsg) {
					ProgressUtils.cancelProgressDialog();
					Toast.makeText(IssueActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					// Clears the in-flight flag so the user can retry the same post.
					mIsSend = false;
				}
			});
	}
}
