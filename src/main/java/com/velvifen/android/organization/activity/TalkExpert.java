/*
 * Shows a chat between a doctor and a family user and lets the doctor send replies or end the
 * consultation, all through signed requests made with HttpUtil. The first load, pull-up and
 * pull-down each ask the OTALKEXPERT endpoint for one page of messages and parse it into
 * ChatMsgBean items in the shared cmlist, which ChatMsgViewAdapter renders. Pull-up clears the
 * list and reloads page 1; pull-down asks for the next page number and puts its items at the top.
 * Sending a message and ending the consultation reuse the templateAnswerId returned by the last
 * page loaded, and a successful send reloads page 1.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.ChatMsgViewAdapter;
import com.velvifen.android.organization.bean.AnswerBean;
import com.velvifen.android.organization.bean.ChatMsgBean;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.NetworkType;
import com.velvifen.android.organization.util.ProgressUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 咨询专家 和 医生聊天对话界面*/
public class TalkExpert extends Activity implements View.OnClickListener {
	private static final String TAG = TalkExpert.class.getSimpleName();
	/**
	 * Sent as the "userId" parameter of every request, so each request is made as the doctor.
	 */
	private String DoctorUserId;
	/**
	 * Sent as "familyUserId" with every request to pick which conversation is loaded, replied to
	 * or ended.
	 */
	private String familyUserId;
	
	private EditText mEdTalkEdit;
	private ImageView imgTalkBack;
	private PullToRefreshListView mLvTalk;
	private Button mBtnTalkSend;
	private Button mBtnTalkEnd;
	private ChatMsgViewAdapter cmvAdapter;
	private Dialog mDialog;
	/**
	 * Page number of the oldest page shown. getData and pull-up set it back to 1, pull-down raises
	 * it by one, and a failed pull-down lowers it again.
	 */
	private int targetPageNo = 1;
	private int mPagerSize = 5;//默认每页加载多少数据5条
	/**
	 * Starts from the intent extra, is replaced by the "templateAnswerId" of every successfully
	 * parsed page, and is sent back with each reply and end request.
	 */
	private String templateAnswerId = "";
	/**
	 * The one list that all three loaders fill and pass to the adapter. Page 1 sits at the bottom
	 * and older pages are inserted above it.
	 */
	private ArrayList<ChatMsgBean> cmlist = new ArrayList<ChatMsgBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talk_expert);
		// Registers this screen with the app-wide AgentApp instance.
		AgentApp.getInstance().addActivity(this);
		
		Bundle bundle = getIntent().getExtras();
		DoctorUserId = bundle.getString("DoctorUserId");
		familyUserId = bundle.getString("familyUserId");
		templateAnswerId = bundle.getString("templateAnswerId");
			
		// The views must be created before the first request, because its callback fills
		// cmvAdapter and mLvTalk.
		initView();
		initNetData();
	}
	/**网络请求数据*/
	private void initNetData() {
		// When there is no connection, only the alert is shown and nothing is requested. The
		// screen stays empty until the user pulls to refresh.
		if(!NetworkType.isConnect(TalkExpert.this)){
			new AlertDialog.Builder(TalkExpert.this).setTitle("网络错误")// 标题
			.setMessage("网络连接失败，请确认网络连接")// 设置内容
			.setPositiveButton("确定",// 设置确定按钮
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
			}).show();
		}else{
			getData();
		}
	}
	
	/**
	 * Loads the first page and shows a progress dialog that each of the three outcomes dismisses.
	 * It appends to cmlist without clearing it, so it relies on being called on a list that is
	 * still empty.
	 */
	private void getData() {
		ProgressUtils.showProgressDialog(TalkExpert.this,"正在提交中...");
		targetPageNo = 1;
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", DoctorUserId));
		parameters.add(new HttpParameter("familyUserId", familyUserId));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(targetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(TalkExpert.this, ConfigString.OTALKEXPERT,parameters, new HttpRequestCallBack() {
			public void onSuccess(final String responseDataJson) {
			Log.i("----TALKEXPERT----", responseDataJson);	
			try {
				JSONObject responseObj = new JSONObject(responseDataJson);			
				// Read before the list, so a response without "templateAnswerId" throws and the
				// page is dropped.
				templateAnswerId = responseObj.getString("templateAnswerId");										
				String listJson = responseObj.getString("list");
				JSONArray jsonArray = new JSONArray(listJson);
				if(jsonArray.length()!=0){
					for (int i = 0; i < jsonArray.length(); i ++) {
							ChatMsgBean cmBean = new ChatMsgBean();
							// The bean is added once its fields are filled, so a JSONException
							// partway through leaves only the items added before it in cmlist.
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							cmBean.setContent(jsonObject.getString("content"));
							cmBean.setTime(jsonObject.getString("time"));
							cmBean.setHeadIcon(jsonObject.getString("headIcon"));	
							cmBean.setUserId(jsonObject.getString("userId"));
							cmBean.setType(Integer.parseInt(jsonObject.getString("type")));
							cmBean.setLast(jsonObject.getString("last"));
							cmBean.setFirst(jsonObject.getString("first"));
							// "answers" is itself a JSON string. When it is blank the message gets
							// no AnswerBean; otherwise its keys a1 to a5 are copied into one.
							String answer=jsonObject.getString("answers");
							if(answer==null || answer.trim().equals("")){
							}else{
								JSONObject json=new JSONObject(answer);
								AnswerBean awBean=new AnswerBean();
								awBean.setA1(json.getString("a1"));
								awBean.setA2(json.getString("a2"));
								awBean.setA3(json.getString("a3"));
								awBean.setA4(json.getString("a4"));
								awBean.setA5(json.getString("a5"));
								cmBean.setAwBean(awBean);
							}
							cmlist.add(cmBean);
						}
					cmvAdapter.setData(cmlist);
					// Attaching the adapter again after setData makes the list redraw from the new
					// contents.
					mLvTalk.setAdapter(cmvAdapter);
					ProgressUtils.cancelProgressDialog();
				}else{
					ProgressUtils.cancelProgressDialog();
					// An empty page only gets a toast; the list is left as it was.
					Toast.makeText(TalkExpert.this, "没有消息", Toast.LENGTH_SHORT).show();
				}
			
			} catch (JSONException e) {
						e.printStackTrace();
						ProgressUtils.cancelProgressDialog();
					}
		}
			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				ProgressUtils.cancelProgressDialog();
				Toast.makeText(TalkExpert.this, "请检查你的网络！！！", Toast.LENGTH_SHORT).show();
			}
			});
	}
	private void initView() {
		imgTalkBack = (ImageView) findViewById(R.id.img_talk_back);
		imgTalkBack.setOnClickListener(this);
		
		mBtnTalkSend = (Button) findViewById(R.id.btn_talk_send);
		mBtnTalkSend.setOnClickListener(this);
		
		mBtnTalkEnd = (Button) findViewById(R.id.btn_talk_end);
		mBtnTalkEnd.setOnClickListener(this);
		
		mEdTalkEdit = (EditText) findViewById(R.id.ed_talk_editt);
		mEdTalkEdit.addTextChangedListener(new onEditTextChanged());
		
		cmvAdapter = new ChatMsgViewAdapter(this);
		mLvTalk = (PullToRefreshListView) findViewById(R.id.lv_talk);
		//设置PullToRefresh监听
		mLvTalk.setMode(PullToRefreshBase.Mode.BOTH);
		// Taken once, when the views are built, so every refresh shows this same time in its
		// label.
		final String lastUpdateTime = DateUtils.formatDateTime(TalkExpert.this,System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		mLvTalk.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				mLvTalk.setLastUpdatedLabel("更新时间" + lastUpdateTime);
				getDataTaskForDown();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				mLvTalk.setLastUpdatedLabel("更新时间" + lastUpdateTime);
				getDataTaskForUp();
			}
		});
	}
	/**上拉刷新*/
	protected void getDataTaskForUp() {
		// Pull-up restarts paging: the page counter goes back to 1 and the list is emptied and
		// redrawn before page 1 is asked for again.
		targetPageNo = 1;
		cmlist.clear();
		cmvAdapter.notifyDataSetChanged();
		appendPage(mPagerSize, targetPageNo);
	}
	/**
	 * The parameters hide the fields of the same name, so inside this method they are the values
	 * the caller passed.
	 */
	private void appendPage(int mPagerSize,int targetPageNo) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", DoctorUserId));
		parameters.add(new HttpParameter("familyUserId", familyUserId));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(targetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(TalkExpert.this, ConfigString.OTALKEXPERT,parameters, new HttpRequestCallBack() {
			public void onSuccess(final String responseDataJson) {
			Log.i("----TALKEXPERT-TO----", responseDataJson);
			try {
				JSONObject responseObj = new JSONObject(responseDataJson);
				templateAnswerId = responseObj.getString("templateAnswerId");						
				String listJson = responseObj.getString("list");
				JSONArray jsonArray = new JSONArray(listJson);
				if(jsonArray.length() != 0){
					for (int i = 0; i < jsonArray.length(); i ++) {
						ChatMsgBean cmBean = new ChatMsgBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						cmBean.setContent(jsonObject.getString("content"));
						cmBean.setTime(jsonObject.getString("time"));
						cmBean.setHeadIcon(jsonObject.getString("headIcon"));	
						cmBean.setUserId(jsonObject.getString("userId"));
						cmBean.setType(Integer.parseInt(jsonObject.getString("type")));
						cmBean.setLast(jsonObject.getString("last"));
						cmBean.setFirst(jsonObject.getString("first"));
						String answer=jsonObject.getString("answers");
						if(answer==null || answer.trim().equals("")){
						}else{
							JSONObject json=new JSONObject(answer);
							AnswerBean awBean=new AnswerBean();
							awBean.setA1(json.getString("a1"));
							awBean.setA2(json.getString("a2"));
							awBean.setA3(json.getString("a3"));
							awBean.setA4(json.getString("a4"));
							awBean.setA5(json.getString("a5"));
							cmBean.setAwBean(awBean);
						}
						cmlist.add(cmBean);
					}
					cmvAdapter.setData(cmlist);
					mLvTalk.setAdapter(cmvAdapter);
					// Selecting position cmlist.size() scrolls to the end, where the newest
					// messages are.
					mLvTalk.getRefreshableView().setSelection(cmlist.size());
				}else{
					Toast.makeText(TalkExpert.this, "已是最新消息", Toast.LENGTH_SHORT).show();
				}
				// Ends the refresh animation on success and on an empty page. The catch and
				// onFailure branches end it as well, so the list never stays in its refreshing
				// state.
				mLvTalk.onRefreshComplete();
				} catch (JSONException e) {
				e.printStackTrace();
				cmvAdapter.notifyDataSetChanged();
				mLvTalk.onRefreshComplete();
			}
		}
			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				mLvTalk.onRefreshComplete();
				Toast.makeText(TalkExpert.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
			});
	}
	/**下拉刷新*/
	protected void getDataTaskForDown() {
		// The counter is raised before the request, so a pull-down from page 2 asks for page 3.
		targetPageNo++;
		prependPage(mPagerSize, targetPageNo);
	}
	/**
	 * The targetPageNo parameter hides the field, which is why the rollbacks below write
	 * TalkExpert.this.targetPageNo directly.
	 */
	private void prependPage(int mPagerSize, int targetPageNo) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", DoctorUserId));
		parameters.add(new HttpParameter("familyUserId", familyUserId));
		parameters.add(new HttpParameter("targetPageNo", String.valueOf(targetPageNo)));
		parameters.add(new HttpParameter("pageSize", String.valueOf(mPagerSize)));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(TalkExpert.this, ConfigString.OTALKEXPERT,parameters, new HttpRequestCallBack() {
			public void onSuccess(final String responseDataJson) {
			Log.i("----TALKEXPERT-TO----", responseDataJson);
			try {
				JSONObject responseObj = new JSONObject(responseDataJson);
				
				templateAnswerId = responseObj.getString("templateAnswerId");														
				String listJson = responseObj.getString("list");
				JSONArray jsonArray = new JSONArray(listJson);
				if(jsonArray.length() != 0){
					// Walking the page backwards while inserting each item at index 0 keeps the
					// server's order. For items [A,B,C], C goes in first, then B, then A, giving
					// [A,B,C] ahead of the older contents.
					for (int i=jsonArray.length()-1;i>= 0;i--) {
						ChatMsgBean cmBean = new ChatMsgBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						cmBean.setContent(jsonObject.getString("content"));
						cmBean.setTime(jsonObject.getString("time"));
						cmBean.setHeadIcon(jsonObject.getString("headIcon"));	
						cmBean.setUserId(jsonObject.getString("userId"));
						cmBean.setType(Integer.parseInt(jsonObject.getString("type")));
						cmBean.setLast(jsonObject.getString("last"));
						cmBean.setFirst(jsonObject.getString("first"));
						String answer=jsonObject.getString("answers");
						if(answer==null || answer.trim().equals("")){
						}else{
							JSONObject json=new JSONObject(answer);
							AnswerBean awBean=new AnswerBean();
							awBean.setA1(json.getString("a1"));
							awBean.setA2(json.getString("a2"));
							awBean.setA3(json.getString("a3"));
							awBean.setA4(json.getString("a4"));
							awBean.setA5(json.getString("a5"));
							cmBean.setAwBean(awBean);
						}
						cmlist.add(0,cmBean);
					}
					cmvAdapter.setData(cmlist);
					mLvTalk.setAdapter(cmvAdapter);
					// Scrolls to the top so the newly added older messages come into view.
					mLvTalk.getRefreshableView().setSelection(0);
				}else{
					// An empty page keeps the raised counter, so the next pull-down asks for the
					// page after it.
					Toast.makeText(TalkExpert.this, "已是最后条数据", Toast.LENGTH_SHORT).show();
				}
				mLvTalk.onRefreshComplete();
				} catch (JSONException e) {
				e.printStackTrace();
				cmvAdapter.notifyDataSetChanged();
				mLvTalk.onRefreshComplete();
				// Rolls back the increment made in getDataTaskForDown. With the counter at 3 after
				// a failure, it returns to 2, and the next pull asks for 3 again.
				TalkExpert.this.targetPageNo--;
			}
		}
			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				mLvTalk.onRefreshComplete();
				TalkExpert.this.targetPageNo--;
				Toast.makeText(TalkExpert.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
			}
			});
	}
	@Override
	public void onClick(View v) {
		// Routes the clicks of the three views that initView registers with this listener.
		switch (v.getId()) {
		case  R.id.img_talk_back:
			finish();
			break;
		case  R.id.btn_talk_end:
			endAdvisory();
			break;
		case  R.id.btn_talk_send:
			sendIfConnected();
			break;
		}
	}
	/**结束咨询*/
	private void endAdvisory() {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", DoctorUserId));
		parameters.add(new HttpParameter("familyUserId", familyUserId));
		parameters.add(new HttpParameter("templateAnswerId", templateAnswerId));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(TalkExpert.this, ConfigString.ENDEXPERT,parameters, new HttpRequestCallBack() {
			public void onSuccess(final String responseDataJson) {
				Log.i("------ENDADVISORY---",responseDataJson);
				try {
					JSONObject responseObj = new  JSONObject(responseDataJson);
					String end = responseObj.getString("end");
					// "1" only shows a toast and the screen stays open. "0" shows a toast and
					// closes the screen. Any other value does nothing.
					if(end.equalsIgnoreCase("1")){
						Toast.makeText(TalkExpert.this, "咨询已被结束", Toast.LENGTH_SHORT).show();
					}else if (end.equalsIgnoreCase("0")) {
						Toast.makeText(TalkExpert.this, "咨询已结束", Toast.LENGTH_SHORT).show();
						finish();
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
			@Override
			public void onFailure(HttpException exception, String errorMessage) {
			}
			});
	}
	/**网络请求数据*/
	private void sendIfConnected() {
		if(!NetworkType.isConnect(TalkExpert.this)){
			new AlertDialog.Builder(TalkExpert.this).setTitle("网络错误")// 标题
			.setMessage("网络连接失败，请确认网络连接")// 设置内容
			.setPositiveButton("确定",// 设置确定按钮
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}															
						}
			}).show();
		}else{
			sendMes();
		}	
	}
	/**发送消息*/
	private void sendMes() {
		Log.v(TAG, "onclick >>>>>>>>");
		final String date = getDate();
		final String msgText = getText();
		ProgressUtils.showProgressDialog(TalkExpert.this,"正在提交中...");
		// The button stays disabled until a callback turns it back on, so no second send can start
		// while one is pending.
		mBtnTalkSend.setEnabled(false);
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", DoctorUserId));
		parameters.add(new HttpParameter("familyUserId", familyUserId));
		// The device's local time, in the pattern built by getDate, travels with the message as
		// "replytime".
		parameters.add(new HttpParameter("replytime", date));
		parameters.add(new HttpParameter("content", msgText));
		parameters.add(new HttpParameter("templateAnswerId", templateAnswerId));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(TalkExpert.this, ConfigString.SUBMITEXPERT,parameters, new HttpRequestCallBack() {
			public void onSuccess(final String responseDataJson) {
				Log.i("----SUBMITEXPERT--", responseDataJson);
				// The dialog is closed and the button turned back on before the response is
				// parsed, so a parse failure still leaves the screen usable.
				ProgressUtils.cancelProgressDialog();
				mBtnTalkSend.setEnabled(true);
				try {
					JSONObject responseObj = new JSONObject(responseDataJson);
					String success = responseObj.getString("success");
					responseObj.getString("end");
					if(success.equalsIgnoreCase("true")){
						// After a successful send, page 1 is reloaded from scratch so the new
						// message appears at the bottom. The input box is then cleared and the
						// soft keyboard hidden.
						getDataTaskForUp();
						mEdTalkEdit.setText("");
						if(mEdTalkEdit.getText().toString().equals("")){													
							InputMethodManager imm = (InputMethodManager)mEdTalkEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}		
			}
			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				ProgressUtils.cancelProgressDialog();
				mBtnTalkSend.setEnabled(true);
			}
		});
	}
	//获取系统时间
	private String getDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		return sdf.format(new Date());
	}
	private String getText() {
		return mEdTalkEdit.getText().toString();
	}
	/**
	 * Uses only beforeTextChanged, which makes the input cursor visible as soon as the user starts
	 * to edit.
	 */
	class onEditTextChanged implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			mEdTalkEdit.setCursorVisible(true);
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
