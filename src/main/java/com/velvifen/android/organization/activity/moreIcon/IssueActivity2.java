/*
 * Screen for composing a post from a label, a title, body text and picked images, then sending it
 * all in one request. dataList holds the picked image paths plus a "camera_default" entry that the
 * grid draws as the add tile, kept last. The list is rebuilt from a camera capture, the ImageList
 * result (request 0) or a message from AlbumActivity2 to mHandler. The right title-bar tap checks
 * label, content and title, then uploadImage sends Base64 images with the text fields; mIsSend
 * blocks a second send until a callback clears it.
 */
package com.velvifen.android.organization.activity.moreIcon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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

public class IssueActivity2  extends Activity {

	public static final String TAG = "IssueActivity";
	public static Bitmap bimap;


	private GridView mRvIMG;
	
	private EditText mEtRecordContent;
	private RelativeLayout mRlTitleBarLeft;
	private RelativeLayout mRlTitleBarCenter;
	private RelativeLayout mRlTitleBarRight;
	private ImageView mIvTitleLeft;
	private ImageView mIvTitleRight;
	private TextView mTvTitleCenter;
	private TextView mTvTitleRight;
	private IMGAdapter mAdapter;
	private LinearLayout ll_popup ;
	private View view ;
	private PopupWindow pop;

	private EditText mEtTitle ;

	private String mContent;
	/***
	 * 使用照相机拍照获取图片
	 */
	private final int TAKE_PICTURE = 1;
	/**
	 * Set just before the camera is launched and read when its result arrives, so it always names
	 * the most recently started capture.
	 */
	String filepath = "";
	public static List<Activity> mActivityList = new ArrayList<Activity>();
	private RelativeLayout mRlflag ;
	/**
	 * The dialog writes this as soon as a radio button is checked, but submit re-reads it from
	 * mtvFlag, so only a label confirmed with OK is sent.
	 */
	private String mFlag;
	private TextView mtvFlag;
	private AlertDialog malertDialog;
	private String mTitle;
	/**
	 * True from the start of a send until either HTTP callback; while true, a further tap only
	 * shows the "submitting" toast.
	 */
	private boolean mIsSend = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		AgentApp.getInstance().addActivity(this);
		// Hands this activity's handler to AlbumActivity2 so album picks posted as what 0 reach
		// handleMessage; mHandler is a field initializer, so it already exists here.
		AlbumActivity2.setmHandler(mHandler);

		// Seeds the add tile before initViews creates the adapter, so the grid starts with exactly
		// one tile; dataList is a field initializer, so it is non-null here.
		dataList.add("camera_default");
		setContentView(R.layout.activity_issue);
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
		mRlTitleBarRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read at tap time, so edits made after an earlier failed check are
				// picked up.
				mContent = mEtRecordContent.getText().toString();
				mTitle = mEtTitle.getText().toString();
				mFlag = mtvFlag.getText().toString();
				// Checks run in the order label, content, title, then images; only the first
				// failing check shows its toast and nothing is sent.
				if ((mFlag.length() > 0) && !(mFlag.equalsIgnoreCase(""))) {
					if ((mContent.length() > 0)
							&& !(mContent.equalsIgnoreCase(""))) {
						if ((mTitle.length() > 0)
								&& !(mTitle.equalsIgnoreCase(""))) {
							if (dataList != null && dataList.size() > 0) {
								if (!mIsSend) {
									mIsSend = true;
									uploadImage();
								} else if (mIsSend) {
									ToastUtils.showToast(IssueActivity2.this,
											"正在提交中...", Toast.LENGTH_SHORT);
								}
							} else {
								Toast.makeText(IssueActivity2.this, "还没有选择图片",
										Toast.LENGTH_SHORT).show();
								mRlTitleBarRight.setEnabled(true);
							}
						} else {
							Toast.makeText(IssueActivity2.this, "没有输入标题",
									Toast.LENGTH_SHORT).show();
							mRlTitleBarRight.setEnabled(true);
						}
					} else {
						Toast.makeText(IssueActivity2.this, "没有输入内容",
								Toast.LENGTH_SHORT).show();
						mRlTitleBarRight.setEnabled(true);
					}
				} else {
					Toast.makeText(IssueActivity2.this, "没有选中标签",
							Toast.LENGTH_SHORT).show();
					mRlTitleBarRight.setEnabled(true);
				}
			}
		});
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("发表话题");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mRvIMG = (GridView) findViewById(R.id.ll_gridview_img);
		mAdapter = new IMGAdapter(); 
		mRvIMG.setAdapter(mAdapter);
		mRvIMG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the add tile opens the popup; taps on picked images do nothing, since
				// removal goes through each tile's delete icon.
				if (dataList.get(position).equalsIgnoreCase(
						"camera_default")) {
					Log.i(TAG, "加入图片");
					InputMethodManager imm = (InputMethodManager) getSystemService
							(INPUT_METHOD_SERVICE);
					// Hides the keyboard first so the popup raised from the bottom is not covered
					// by it.
					imm.hideSoftInputFromWindow(mEtTitle.getWindowToken(), 0);
					ll_popup.startAnimation(AnimationUtils.loadAnimation(IssueActivity2.this, R.anim.push_up_in));
					pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		mEtRecordContent = (EditText) findViewById(R.id.Edt_content);
		mEtRecordContent.clearFocus();
		mEtTitle = (EditText) findViewById(R.id.Edt_Title) ;
		mtvFlag = (TextView) findViewById(R.id.tv_flag);
		mRlflag = (RelativeLayout) findViewById(R.id.rl_flag);
		mRlflag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				showAlertDialog(IssueActivity2.this);
			}
		});
		initPop();
	}

	@Override
	protected void onDestroy() {
		// Recycles every bitmap held in the static Bimp.tempSelectBitmap, then empties it, so the
		// next screen using it starts with no selection.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			Bimp.tempSelectBitmap.get(i).getBitmap().recycle();
		}
		Bimp.tempSelectBitmap.clear();
		super.onDestroy();
	}

	/**
	 * Builds a fresh radio dialog on each tap; Cancel leaves the shown label unchanged even if
	 * mFlag was altered by a checked button.
	 */
	private void showAlertDialog(Context context) {
		View view = LayoutInflater.from(this).inflate(R.layout.radiobutton,null);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.group);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unmatched id leaves mFlag as it was.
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
		malertDialog = new AlertDialog.Builder(context).setTitle("选择标签")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mtvFlag.setText(mFlag);
						malertDialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						malertDialog.cancel();
					}
				}).show();
	}

	/**
	 * Grid adapter over dataList: the add-tile entry shows the add icon with its delete icon
	 * hidden, and other entries are loaded through ImageManager2 at 100 by 100 with a placeholder.
	 */
	private class IMGAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			// Inflates and tags a holder only for new rows; recycled rows reuse the tagged holder,
			// so both branches below must set the delete icon's visibility.
			if (convertView == null) {
				convertView = LayoutInflater.from(IssueActivity2.this).inflate(
						R.layout.item_imageview_rerecord, parent, false);
				holder = new ViewHolder();
				holder.ivIMG = (ImageView) convertView.findViewById(R.id.item_record_image);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (dataList.get(position).equalsIgnoreCase(
					"camera_default")) {
				holder.ivIMG.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.ivDelete.setVisibility(View.GONE);
				Log.i("--getView--", position + "  default   " + holder.ivIMG.toString());
			} else {
				Log.i("--getView--", position + "  getView   " + holder.ivIMG.toString());
				ImageManager2.from(IssueActivity2.this)
				.displayImage(holder.ivIMG, dataList.get(position), R.drawable.plugin_camera_no_pictures, 100, 100);
				holder.ivDelete.setVisibility(View.VISIBLE);
			}
			// Rebound on every getView because position is captured; after a removal the list
			// shifts and notifyDataSetChanged redraws rows with their new positions.
			holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View paramView) {
					dataList.remove(position);
					mAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			private ImageView ivIMG;
			private ImageView ivDelete;
			
		}
		
	}

	/**
	 * Builds the bottom popup once; the grid's add tile shows it and each of its buttons dismisses
	 * it.
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_bottom, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popupwindow);
		pop = new PopupWindow(this);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		View parent = view.findViewById(R.id.view);
		LinearLayout camera = (LinearLayout) view.findViewById(R.id.ll_camera);
		LinearLayout photo = (LinearLayout) view.findViewById(R.id.ll_photo);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

		// Tapping the area around the buttons closes the popup and stops its slide-in animation.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation(); 
			}
		});

		// 打开相机按钮
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The count excludes the add tile, so with 9 real images the camera is refused and
				// the limit toast shown.
				if (getIntentArrayList(dataList).size() < 9) {
					// The name is "IMG" plus the current milliseconds, so each capture gets its
					// own file.
					filepath = DownLoadFile.path + "IMG"
							+ System.currentTimeMillis() + ".png";
					File file = new File(filepath);
					// Creates missing parent folders so the camera app can write the output file.
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes to this file, which is why its path is
					// kept in filepath for the result.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri  
							.fromFile(file));  
					startActivityForResult(openCameraIntent,TAKE_PICTURE); 
					pop.dismiss();
				} else {
					Toast.makeText(IssueActivity2.this, "选择图片已达最大限度", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 弹出窗口从本地上传图片，跳到相册
		photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the real paths so ImageList knows the current selection; its result
				// returns through request 0 in onActivityResult.
				Intent intent = new Intent(IssueActivity2.this, ImageList.class); 
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList",
						getIntentArrayList(dataList));
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);  
                pop.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// The returned list replaces dataList wholesale; e.g. 3 paths become 3 paths plus the
			// add tile, while 10 returned paths get no add tile.
			if (resultCode == RESULT_OK) {
				ArrayList<String> tDataList = (ArrayList<String>) data
						.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					if (tDataList.size() <= 9) {
						tDataList.add("camera_default");
					}
					dataList.clear();
					dataList.addAll(tDataList);
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		case TAKE_PICTURE:  
			if (resultCode == RESULT_OK) {   
				// Keeps the add tile last: [a, camera_default] becomes [a, camera_default, new],
				// then [a, new], then [a, new, camera_default].
				dataList.add(filepath);
				dataList.remove("camera_default");
				dataList.add("camera_default");
				// Reattaching the adapter makes the grid redraw with the new entry.
				mRvIMG.setAdapter(mAdapter);
			}  
			break;  
		default:
			break;
		}
	}

	/**
	 * Returns a new list without any entry containing "default", which drops the add tile and also
	 * any path that happens to contain that text.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String data : dataList){
			if (!data.contains("default")){
				tDataList.add(data);
			}
		}
		return tDataList;
	}
	/**
	 * Ordered image paths shown in the grid and sent on submit; positions match grid positions, so
	 * removal by index in the adapter stays in step.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid on each return to this screen so changes made elsewhere show up.
		if (Bimp.tempSelectBitmap != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Base64 strings for one send; both callbacks clear it so a retry does not resend the previous
	 * images.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Created during construction on the main thread, so handleMessage runs there; a what 0
	 * message carries the album's path list, which is handled like a gallery result and then has
	 * the views rebuilt.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				 ArrayList<String> tDataList = (ArrayList<String>) msg.obj;
				 if (tDataList != null) {
						if (tDataList.size() <= 9) {
							tDataList.add("camera_default");
						}
						dataList.clear();
						dataList.addAll(tDataList);
						initViews();
						mAdapter.notifyDataSetChanged();
				 }
			}
	}
	};

	/**
	 * Each non-tile path is decoded by ImageManager2 at 100 by 100, Base64-encoded by UploadImage
	 * and added to list; list.toString sends them as one bracketed, comma-separated string such as
	 * "[s1, s2]".
	 */
	public void uploadImage() {
  
		if (dataList != null && dataList.size() > 0)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				if (!dataList.get(i).equalsIgnoreCase("camera_default"))
				{
					Bitmap b = ImageManager2.from(IssueActivity2.this)
							.displayBitmap(dataList.get(i) , 100 , 100);
					list.add(UploadImage.Bitmap2StrByBase64(b));
				}
			}
		}
		// Shown before the request starts; both callbacks cancel it.
		ProgressUtils.showProgressDialog(this, "加载中...");

		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("content", mContent));
		parameters.add(new HttpParameter("imagedata", list.toString()));// 图片
		parameters.add(new HttpParameter("labels", mFlag));
		parameters.add(new HttpParameter("title", mTitle));

		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(IssueActivity2.this, ConfigString.SENDTALK,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("--TAG", responseDataJson);
						list.clear();
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject json = new JSONObject(responseDataJson);
							// The success field is compared as text, so a JSON boolean true also
							// matches; on a match the screen returns
							// ShowPointStatusCode.sCOMMUNITYEDITOR to its caller and closes.
							String success = json.getString("success");
							if (success.equalsIgnoreCase("true")) {

								Toast.makeText(IssueActivity2.this, "上传成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								setResult(
									ShowPointStatusCode.sCOMMUNITYEDITOR,
									intent);
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mIsSend = false;
						}
						// Also reached when success is not true, so the user stays on the screen
						// and may tap submit again.
						mIsSend = false;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						list.clear();
						ProgressUtils.cancelProgressDialog();
						Toast.makeText(IssueActivity2.this, "上传失败",
								Toast.LENGTH_SHORT).show();
						mIsSend = false;
					}

				});

	}
}
