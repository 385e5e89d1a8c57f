/*
 * Builds the doctor's home workstation screen, loads the profile and settings that screen needs
 * from the home endpoint, and routes taps to the other screens. onCreateView binds the views and
 * registers the badge views in ShowPointStatusCode's static maps, then initdata requests the home
 * data. The success callback fills the HomeBean singleton, SharedPreferences and MyApplication
 * statics, then draws the profile, sets push tags and may show an update dialog. Taps go through
 * one onClick switch, where each entry is gated by LocalStatus and some entries also need the
 * account binding flag to be "1". The title's add button opens a popup whose two choices pass QR
 * and share URLs from the last response to Add, so those extras stay null until a response has
 * been parsed.
 */
package com.velvifen.android.organization.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.activity.Add;
import com.velvifen.android.organization.activity.AdvisoryList;
import com.velvifen.android.organization.activity.BigMan;
import com.velvifen.android.organization.activity.BindlerActivity;
import com.velvifen.android.organization.activity.ChangeUserInfoActivity;
import com.velvifen.android.organization.activity.KnowedgeActivity;
import com.velvifen.android.organization.activity.KnowedgeActivityDocument;
import com.velvifen.android.organization.activity.MessageActivity;
import com.velvifen.android.organization.activity.MethodLibrary;
import com.velvifen.android.organization.activity.MyCommentActivity;
import com.velvifen.android.organization.activity.MyPatient;
import com.velvifen.android.organization.activity.RecoveryDictionaryActivity;
import com.velvifen.android.organization.activity.RetrivalMedicalRecordActivity;
import com.velvifen.android.organization.bean.HomeBean;
import com.velvifen.android.organization.bean.UpdateInfoBean;
import com.velvifen.android.organization.rongcloud.XieTongActivity;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.IntentUtils;
import com.velvifen.android.organization.util.LocalStatus;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.RedPointHelper;
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.velvifen.android.organization.util.ShowPointStatusCode;
import com.velvifen.android.organization.view.BindDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class OneFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "FristFragment";
	/**
	 * Badge containers and count labels. The ones looked up in initViews are also put into
	 * ShowPointStatusCode's static layout and view maps under a key each, so code outside this
	 * fragment can reach them without a reference to it.
	 */
	private RelativeLayout mRe00;
	private TextView mReCont00;
	private RelativeLayout mRe01;
	private TextView mReCont01;
	private RelativeLayout mRe02;
	private TextView mReCont02;
	private RelativeLayout mRe03;
	private TextView mReCont03;
	private RelativeLayout mRe04;
	private TextView mReCont04;
	private RelativeLayout mRe05;
	private TextView mReCont05;
	private RelativeLayout mR;
	private RelativeLayout mRe06;
	private TextView mReCont06;
	private RelativeLayout mRe07;
	private TextView mReCont07;
	private RelativeLayout mRe08;
	private TextView mReCont08;
	private RelativeLayout mRe09;
	private TextView mReCont09;
	private RelativeLayout mRe10;
	private TextView mRe10Cont;
	private RelativeLayout mRlTwo;
	private TextView mRtvTwo;


	/**
	 * List-style entries on the home page. initViews registers this fragment as the click listener
	 * of each one, so every tap is handled by the switch in onClick.
	 */
	private RelativeLayout mHomeRlFeedBack;
	private RelativeLayout mHomeRlCaseShare;
	private RelativeLayout mHomeRlDictionary;
	private RelativeLayout mHomeRlBigMan;
	private RelativeLayout mHomeRlCall;
	private RelativeLayout mHomeRlMyEvaluation;
	
	
	// 工作站控件
	private LinearLayout mHomeLlOneConsult;
	/**
	 * Four workstation tiles. Like the entries above, their taps go through onClick, and the
	 * synergy and medical tiles also check the binding flag.
	 */
	private LinearLayout mHomeLlTwoSynergy;
	private LinearLayout mHomeLlThreeRecovery;
	private LinearLayout mHomeLlFourMedical;

	/**
	 * Title bar controls: the left area opens messages, and the right image opens the two-choice
	 * popup that ChoiceQrCode positions below it.
	 */
	private RelativeLayout mRlTitleBarLeft;
	private ImageView mIvTitleRight;
	private TextView mTvTitleCount;

	/**
	 * Holds the host activity. It is assigned in onCreateView after initdata has started the
	 * request, and it is read by the success callback, update, setJpushTagAndAlias and the call
	 * button of the binding dialog.
	 */
	private Context mContext;

	// title
	private LinearLayout layout;
	/**
	 * Popup choices. Index 0 leads to the family-side Add screen and index 1 to the
	 * organization-side one. onItemClick matches on these exact strings, so changing one string
	 * here changes both the list label and the match.
	 */
	private String[] title = { "家庭端", "机构端" };
	private PopupWindow pop;
	private ListView addList;
	
	/**
	 * QR, share-icon and invitation values copied from the home response. They are only read by
	 * the popup's item handler and stay null until initdata succeeds.
	 */
	private String organizationAppUrl;// 机构端APP下载二维码地址
	private String organizationShareIconOfUrl;
	private String familyAppUrl;// 家庭端APP下载二维码地址
	private String familyShareIconOfUrl;
	private String mInvitationCode;
	/**
	 * Kept in a field so that the binding dialog's button handlers can cancel the same dialog that
	 * show() returned.
	 */
	private AlertDialog malertDialog;
   // 首页
	// 个人信息
	private TextView mHomeTvDoctorName;// 姓名
	private TextView mHomeTvDoctorTab;// 科室
	private TextView mHomeTvDoctorHospital;// 医院
	private TextView mHomeTvConsulting;// 会诊次数
	private TextView mHomeTvAppraise;// 评价
	private TextView mHomeTvArticle;// 文章
	private ImageView mHomeImgIcon;// 头像
   
	/**
	 * Hospital name from the response. It is stored both in HomeBean and in this field, because
	 * setJpushTagAndAlias builds the hospital-wide tag from the field.
	 */
	private String hospital;// 医院平台
	private ImageLoader loader;
	private DisplayImageOptions options;
	private String mTel;// 电话
	/**
	 * Set from updateInfo.notice just before update() runs, and used as the body text of either
	 * update dialog.
	 */
	private String updateNotice;//升级提示内容

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup order: the image loader must exist before the response handler calls setcontent,
		// and the views must be bound before initdata can fill them.
		View view = inflater.inflate(R.layout.fragment_home, null);
		// Registers the host activity with AgentApp's shared instance.
		AgentApp.getInstance().addActivity(getActivity());
		initImageLoader();
		initViews(view);
		initdata();
		mContext = getActivity();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("-----------tag---------", "onResume");
		// The same page name is passed to onPageStart here and to onPageEnd in onPause, so each
		// visible period of the fragment is recorded as one matched page visit.
		MobclickAgent.onPageStart("工作站");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("-----------tag---------", "onPause");
		MobclickAgent.onPageEnd("工作站");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("-----------tag---------", "onStart");
	}

	private void initImageLoader() {
		loader = ImageLoader.getInstance();
		// The same placeholder image is shown while loading, for an empty URI and on failure.
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the memory the
		// avatar takes.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.plugin_camera_no_pictures)
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Runs from onCreateView and again from onActivityResult after the profile has been edited.
	 * Each run shows a progress dialog, and both the success and failure callbacks close it.
	 */
	private void initdata() {
		ProgressUtils.showProgressDialog(getActivity(), "正在加载中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("appType", "android"));
		// The signing key is set on HttpUtil before every request this fragment sends.
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(getActivity(), ConfigString.HOME, parameters,
				new HttpRequestCallBack() {

					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("首页返回信息==",responseDataJson);
						ProgressUtils.cancelProgressDialog();
						// getString throws if a key is missing. Any missing key jumps to the catch
						// below, leaving the fields after it unset and skipping setcontent, the
						// tags and the update check.
						try {
							JSONObject json = new JSONObject(responseDataJson);
							/**
							 * 处理小红点
							 */
							RedPointHelper.dowithRedPoints(json,mContext);
							// HomeBean is a shared singleton, so other screens that read it see
							// the values written here.
							HomeBean mHomebean = HomeBean.getInstance();
							UpdateInfoBean uiBean = new UpdateInfoBean();
	                        organizationAppUrl = json.getString("organizationAppUrl");
	                        organizationShareIconOfUrl =json.getString("organizationShareIconOfUrl");
	                        mInvitationCode = json.getString("inviteNumber");
	                        MyApplication.sLOCAL = json.getString("lock");
	                        familyAppUrl = json.getString("familyAppUrl");
                            familyShareIconOfUrl = json.getString("familyShareIconOfUrl");
                            MyApplication.sharedImageUrl=organizationShareIconOfUrl;
							// The server key is spelled "acticle", and that spelling must match
							// the response exactly.
							mHomebean.setArticle(json.getString("acticle"));
							mHomebean.setAppraise(json.getString("appraise"));
							mHomebean.setConsulting(json.getString("consulting"));
							hospital = json.getString("hospital");
							mHomebean.setHospital(hospital);
							mHomebean.setIcon(json.getString("icon"));
							mHomebean.setName(json.getString("name"));
							mHomebean.setTab(json.getString("tab"));
							mHomebean.setBundling(json.getString("bundling"));
							mTel = json.getString("telNum");
							// Caches the avatar, name, binding flag, public account fields and
							// phone number for other screens. commit() writes to disk
							// synchronously on this thread.
							SharedPreferences.Editor editor = SharedPreferencesUtil.getWrite(mContext);
							editor.putString("icon", json.getString("icon"));
							editor.putString("name", json.getString("name"));
							editor.putString("bundling",json.getString("bundling"));
							editor.putString("publicIcon", json.getString("publicIcon"));
							editor.putString("publicId", json.getString("publicId"));
							editor.putString("publicName", json.getString("publicName"));
							editor.putString("mTel", mTel);
							editor.commit();
							

							// setcontent needs the bean filled first, and setJpushTagAndAlias must
							// come after the hospital assignment above because it reads that
							// field.
							setcontent(mHomebean);
							setJpushTagAndAlias();
							// updateInfo arrives as a JSON string inside the response and is
							// parsed a second time. notice is stored in updateNotice before
							// update() is called because the dialog reads it from there.
							String updateInfo=json.getString("updateInfo");
							JSONObject jsonObject=new JSONObject(updateInfo);
							uiBean.setUpdate(jsonObject.getString("update"));
							uiBean.setForce(jsonObject.getString("force"));
							uiBean.setJumpURL(jsonObject.getString("jumpURL"));
							updateNotice=jsonObject.getString("notice");
							update(uiBean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressUtils.cancelProgressDialog();
					}
				});
	}
	/**
	 * 升级功能
	 */
	private void update(final UpdateInfoBean udBean) {
		// Case split: with update="1" and force="1", a dialog that cannot be cancelled is always
		// shown. With update="1" and any other force value, a cancellable dialog appears only if
		// isShow is true. Example: isShow=true, update="1", force="0" shows one prompt, then
		// isShow is written false, so the next initdata shows nothing.
		SharedPreferences sp = SharedPreferencesUtil.getRead(mContext);
		if(udBean.getUpdate().equalsIgnoreCase("1")){
			if(udBean.getForce().equalsIgnoreCase("1")){
				final BindDialog dialog = new BindDialog(
						getActivity(), "小魔医生已有最新版本", updateNotice, "立即更新");
				// Hiding cancel and calling setCancelable(false) leaves the sure button as the
				// only way out of the forced dialog. Tapping it opens jumpURL without dismissing,
				// so the dialog is still there when the user returns.
				dialog.cancel.setVisibility(View.GONE);
				dialog.sure.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						// A VIEW intent on the jump URL lets the system pick the app that handles
						// that URL, typically a browser.
						intent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse(udBean.getJumpURL());
						intent.setData(content_url);  
						startActivity(intent);
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}else{
				if(sp.getBoolean("isShow", false)){
					final BindDialog dialog = new BindDialog(
							getActivity(), "小魔医生已有最新版本", updateNotice, "好的");
					dialog.cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.sure.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");    
							Uri content_url = Uri.parse(udBean.getJumpURL());
							intent.setData(content_url);  
							startActivity(intent);
						}
					});
					dialog.setCancelable(true);
					dialog.show();
				}	
			}
		}
		// Runs on every call, whether or not a dialog was shown, so the optional prompt appears
		// only once each time another part of the app sets isShow back to true.
		SharedPreferences.Editor editor = SharedPreferencesUtil.getWrite(mContext);
		editor.putBoolean("isShow", false);
		editor.commit();
	}
	private void setcontent(HomeBean homebean) {
		mHomeTvArticle.setText(homebean.getArticle());
		mHomeTvAppraise.setText(homebean.getAppraise());
		mHomeTvConsulting.setText(homebean.getConsulting());
		mHomeTvDoctorHospital.setText(homebean.getHospital());
		mHomeTvDoctorName.setText(homebean.getName());
		mHomeTvDoctorTab.setText(homebean.getTab());
		// Loads the avatar asynchronously with the shared options, so the placeholder stays if the
		// icon URL is empty or fails to load.
		loader.displayImage(homebean.getIcon(), mHomeImgIcon, options);
	}

	/**
	 * 极光设置标签
	 */
	private void setJpushTagAndAlias() {
		// Builds four tags from two prefixes. Example: hospital "H1" and user id "42" give
		// organization_p, opH1, opu42 and all_p. Only the hospital tag is trimmed.
		Set<String> set = new HashSet<String>();
		String tag="op";//运营:op,前缀
		String tag1="p";//生产:p,前缀
		set.add("organization_"+tag1);//后台消息
		String tagOrg = tag + hospital;
		set.add(tagOrg.trim());//全院公告
		set.add(tag+"u"+MyApplication.getLoginUserId());//用户标签
		set.add("all_"+tag1);//全平台用户标签
		JPushInterface.setTags(mContext, set, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				// The callback only logs JPush's result code, so a failure to set tags does not
				// change anything on the screen.
				Log.i("--TAG--", "极光设置标签,tag返回值" + arg0);
			}
		});
	}

	/**
	 * 展示对话框
	 */
	private void showAlertDialog(final Context context) {
		// A plain TextView holds the two-line message, because a view set with setView is used
		// instead of a message.
		TextView textView = new TextView(context);
		textView.setTextSize(17);
		textView.setText("1.授权机构用户关联平台账号" +" \n" + "2.非授权机构用户请呼叫小魔");
		// show() returns the dialog it shows, and that dialog is stored so both handlers can
		// cancel it. "关联" opens BindlerActivity and finishes the host activity. "呼叫小魔" closes the
		// dialog and starts a phone call through IntentUtils.
		malertDialog = new AlertDialog.Builder(context).setTitle("温馨提示！")
				.setView(textView)
				.setPositiveButton("关联", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setClass(context, BindlerActivity.class);
						startActivity(intent);
						malertDialog.cancel();
						getActivity().finish();
					}
				}).setNegativeButton("呼叫小魔", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						malertDialog.cancel();
						IntentUtils.callPhoneIntent(mContext);

					}
				}).show();
		// Applied after show(), to the dialog that is already visible, so a tap outside it
		// dismisses it.
		malertDialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// One Intent is reused by the cases that call setClass. Each case asks LocalStatus with
		// its own number, and a false answer shows the same "still working" toast. Targets follow
		// the code, not the view names: for example, home_rl_feedback opens MyPatient and
		// home_rl_call opens KnowedgeActivityDocument.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.rl_title_left:
			if (LocalStatus.getLocalStatus(2)) {
				intent.setClass(getActivity(), MessageActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.iv_titlee_right:
			if (LocalStatus.getLocalStatus(1)) {
				ChoiceQrCode();
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_img_icon:
			intent.setClass(getActivity(), ChangeUserInfoActivity.class);
			// Request code 1 is the only one onActivityResult handles. Returning from this screen
			// reloads the avatar and the home data.
			startActivityForResult(intent, 1);
			break;
		case R.id.home_ll_one_consult:
			if (LocalStatus.getLocalStatus(2)) {
				intent.setClass(getActivity(), AdvisoryList.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_ll_two_synergy:
			if (LocalStatus.getLocalStatus(3)) {
				// Only a binding flag equal to "1", ignoring case, opens the screen. Any other
				// value shows the binding dialog instead.
				if (MyApplication.getBundling().equalsIgnoreCase("1")){
					Intent intent1 = new Intent(getActivity(), XieTongActivity.class);
					startActivity(intent1);
					
				} else {
					showAlertDialog(getActivity());
				}
				} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_ll_three_recovery:
			if (LocalStatus.getLocalStatus(4)) {
				intent.setClass(getActivity(), KnowedgeActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_ll_four_medical:
			if (LocalStatus.getLocalStatus(5)) {
				if (MyApplication.getBundling().equalsIgnoreCase("1")){
					intent.setClass(getActivity(), RetrivalMedicalRecordActivity.class);
					startActivity(intent);
				} else {
					showAlertDialog(getActivity());
				}
				
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_feedback:
			if (LocalStatus.getLocalStatus(6)) {
				if (MyApplication.getBundling().equalsIgnoreCase("1")){
					intent.setClass(getActivity(), MyPatient.class);
					startActivity(intent);
				} else {
					showAlertDialog(getActivity());
				}
				
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_caseshare:
			if (LocalStatus.getLocalStatus(7)) {
				Intent intent1 = new Intent(getActivity(), MethodLibrary.class);
				startActivity(intent1);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_dictionary:
			if (LocalStatus.getLocalStatus(8)) {
				intent.setClass(getActivity(), RecoveryDictionaryActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_big_man:
			if (LocalStatus.getLocalStatus(9)) {
				intent.setClass(getActivity(), BigMan.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_call:
			if (LocalStatus.getLocalStatus(10)) {
				intent.setClass(getActivity(), KnowedgeActivityDocument.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.home_rl_my_evalution:
			if (LocalStatus.getLocalStatus(11)) {
				if (MyApplication.getBundling().equalsIgnoreCase("1")){
					intent.setClass(getActivity(), MyCommentActivity.class);
					startActivity(intent);
				} else {
					showAlertDialog(getActivity());
				}
				
			} else {
				Toast.makeText(getActivity(), "亲，小魔施展魔法中……", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry an Intent are handled, and only request code 1 does anything.
		if (data != null) {
			String goodName = data.getStringExtra("goodName");
			String introduction = data.getStringExtra("introduction");

			switch (requestCode) {
			case 1:
				// Reads the avatar saved by ChangeUserInfoActivity at its path plus head.jpg.
				// decodeFile returns null when the file cannot be decoded, and that clears the
				// ImageView until initdata reloads the icon URL.
				Bitmap bt = BitmapFactory.decodeFile(ChangeUserInfoActivity.path
						+ "head.jpg");
				mHomeImgIcon.setImageBitmap(bt);
				initdata();
				break;
			}
		}
	}

	private void ChoiceQrCode() {
		int top = mIvTitleRight.getTop();
		// The vertical offset is the button's bottom scaled by 3/2.3. For example, a bottom of 100
		// px gives 300/2.3 = 130.4, which is cast to 130.
		int y = (int) (mIvTitleRight.getBottom() * 3 / 2.3);
		// x is the full display width, so with TOP|LEFT gravity the popup is placed as far right
		// as the window allows, under the add button.
		int x = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		showPopupWindow(x, y);
	}

	public void showPopupWindow(int x, int y) {
		// Builds a new popup on each call, with one list row per title entry shown in tv_text.
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_add_dialog, null);
		addList = (ListView) layout.findViewById(R.id.lv_dialog);
		addList.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.item_fragment_add_text, R.id.tv_text, title));

		pop = new PopupWindow(getActivity());
		// 不设置背景无法获取焦点
		pop.setBackgroundDrawable(new BitmapDrawable());
		// Width and height come from dimension resources, so the popup has a fixed size in pixels
		// for the current screen density.
		pop.setWidth((int) getResources().getDimension(R.dimen.dimen_135_dip));
		float height = getResources().getDimension(R.dimen.dimen_160_dip);
		pop.setHeight((int) height);
		// Outside touch combined with focus lets a tap outside the popup, or the back key, dismiss
		// it.
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setContentView(layout);
		// Anchored to the activity's R.id.main view, so the host activity's layout must contain a
		// view with that id.
		pop.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.TOP
				| Gravity.LEFT, x, y);

		addList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Log.i("*-------ShareIconOfUrl", position + "：" + title[position]);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Both choices open Add with the same extra keys. Only the QR URL, share icon and
				// label text differ, and the invitation code is shared.
				if (title[position].equals(title[0])) {
					bundle.putString("QRCODE", familyAppUrl);// 二维码地址
					bundle.putString("ShareIconOfUrl", familyShareIconOfUrl);// 分享图片地址
					bundle.putString("text", "小魔康复");
					bundle.putString("InvitationCode", mInvitationCode);
					// 跳转到添加家庭端页面
					intent.setClass(getActivity(), Add.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (title[position].equals(title[1])) {
					bundle.putString("QRCODE", organizationAppUrl);// 二维码地址
					bundle.putString("ShareIconOfUrl", organizationShareIconOfUrl);// 分享图片地址
					bundle.putString("text", "小魔医生");
					bundle.putString("InvitationCode", mInvitationCode);
					// 跳转到添加机构端页面
					intent.setClass(getActivity(), Add.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// The popup is closed and dropped after a choice, and the next tap on the add
				// button builds a fresh one.
				pop.dismiss();
				pop = null;
			}
		});
	}
	
	private void initViews(View view) {
		// Registers five badge containers and five count labels, using the same five keys in both
		// static maps, so each key links a container to its count text.
		mRe00 = (RelativeLayout) view.findViewById(R.id.r01);
		ShowPointStatusCode.sPOINTLAYOUTMAP.put(
				ShowPointStatusCode.sMESSAGE, mRe00);
		mRe02 = (RelativeLayout) view.findViewById(R.id.r03);
		ShowPointStatusCode.sPOINTLAYOUTMAP.put(
				ShowPointStatusCode.sCONSULT, mRe02);
		mRlTwo = (RelativeLayout) view.findViewById(R.id.rlTwo);
		ShowPointStatusCode.sPOINTLAYOUTMAP.put(
				ShowPointStatusCode.sSYNERGY, mRlTwo);
		mRe05 = (RelativeLayout) view.findViewById(R.id.r06);
		ShowPointStatusCode.sPOINTLAYOUTMAP.put(
				ShowPointStatusCode.sTWENTYFOUR_HOUR, mRe05);
		mRe10 = (RelativeLayout) view.findViewById(R.id.r11);
		ShowPointStatusCode.sPOINTLAYOUTMAP.put(
				ShowPointStatusCode.sMY_EVALUATION, mRe10);
		mReCont00 = (TextView) view.findViewById(R.id.tv_r01_count);
		ShowPointStatusCode.sPOINTVIEWMAP.put(
				ShowPointStatusCode.sMESSAGE, mReCont00);
		mReCont02 = (TextView) view.findViewById(R.id.tv_r03_count);
		ShowPointStatusCode.sPOINTVIEWMAP.put(
				ShowPointStatusCode.sCONSULT, mReCont02);
		mRtvTwo = (TextView) view.findViewById(R.id.tv_tlTwo_count);
		ShowPointStatusCode.sPOINTVIEWMAP.put(
				ShowPointStatusCode.sSYNERGY, mRtvTwo);
		mReCont05 = (TextView) view.findViewById(R.id.tv_r06_count);
		ShowPointStatusCode.sPOINTVIEWMAP.put(
				ShowPointStatusCode.sTWENTYFOUR_HOUR, mReCont05);
		mRe10Cont = (TextView) view.findViewById(R.id.tv_r11_count);
		ShowPointStatusCode.sPOINTVIEWMAP.put(
				ShowPointStatusCode.sMY_EVALUATION, mRe10Cont);
		// Only the left title area, the right image, the avatar and the entry and tile views get
		// this fragment as their click listener. These are the views that can reach onClick.
		mRlTitleBarLeft = (RelativeLayout) view
				.findViewById(R.id.rl_title_left);
		mRlTitleBarLeft.setOnClickListener(this);
		mIvTitleRight = (ImageView) view.findViewById(R.id.iv_titlee_right);
		mIvTitleRight.setOnClickListener(this);
		// The right title image is set to the add icon here, not in the layout.
		mIvTitleRight.setImageResource(R.drawable.home_add);
		mTvTitleCount = (TextView) view.findViewById(R.id.tv_title_count);

		mR = (RelativeLayout) view.findViewById(R.id.r);

		// 反馈
		mHomeRlFeedBack = (RelativeLayout) view.findViewById(R.id.home_rl_feedback);
		mHomeRlFeedBack.setOnClickListener(this);
		// 病例分享
		mHomeRlCaseShare = (RelativeLayout) view.findViewById(R.id.home_rl_caseshare);
		mHomeRlCaseShare.setOnClickListener(this);
		// 康复小辞典
		mHomeRlDictionary = (RelativeLayout) view.findViewById(R.id.home_rl_dictionary);
		mHomeRlDictionary.setOnClickListener(this);
		// 厉害大咖
		mHomeRlBigMan = (RelativeLayout) view.findViewById(R.id.home_rl_big_man);
		mHomeRlBigMan.setOnClickListener(this);
		// 呼叫医生
		mHomeRlCall = (RelativeLayout) view.findViewById(R.id.home_rl_call);
		mHomeRlCall.setOnClickListener(this);
		// 我的评价
		mHomeRlMyEvaluation = (RelativeLayout) view.findViewById(R.id.home_rl_my_evalution);
		mHomeRlMyEvaluation.setOnClickListener(this);
		// 工作站四个
		// 在线会诊
		mHomeLlOneConsult = (LinearLayout) view.findViewById(R.id.home_ll_one_consult);
		mHomeLlOneConsult.setOnClickListener(this);
		// 协同医疗
		mHomeLlTwoSynergy = (LinearLayout) view.findViewById(R.id.home_ll_two_synergy);
		mHomeLlTwoSynergy.setOnClickListener(this);
		mHomeLlThreeRecovery = (LinearLayout) view.findViewById(R.id.home_ll_three_recovery);
		mHomeLlThreeRecovery.setOnClickListener(this);
		mHomeLlFourMedical = (LinearLayout) view.findViewById(R.id.home_ll_four_medical);
		mHomeLlFourMedical.setOnClickListener(this);
		// 首页个人信息
		mHomeTvDoctorName = (TextView) view.findViewById(R.id.home_tv_name);
		mHomeTvDoctorTab = (TextView) view.findViewById(R.id.home_tv_tab);
		mHomeTvDoctorHospital = (TextView) view.findViewById(R.id.home_tv_hospital);
		mHomeTvConsulting = (TextView) view.findViewById(R.id.home_tv_consulting);
		mHomeTvAppraise = (TextView) view.findViewById(R.id.home_tv_appraise);
		mHomeTvArticle = (TextView) view.findViewById(R.id.home_tv_acticle);
		mHomeImgIcon = (ImageView) view.findViewById(R.id.home_img_icon);
		mHomeImgIcon.setOnClickListener(this);
	}

}
