package com.velvifen.android.organization.rongcloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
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
import com.velvifen.android.organization.activity.CaseBrowse;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity implements View.OnClickListener {
		
	private ImageView back;
	private TextView title;

	private ImageView invite;//邀请
	/**
	 * Parsed from the launching Uri in getIntentData; it decides which setup branch runs and which
	 * Uri the fragment gets.
	 */
	private Conversation.ConversationType mConversationType;
	private String mTargetId;
	private String mTargetIds;
	private LinearLayout ll_medical_card;
	private String chatTitle;
	/**
	 * Stays null until the getDiscussionList response arrives, so a card-strip or invite click
	 * before then passes a null extra.
	 */
	private String familyUserId;//发起人id
	private String discussionGroupType;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		
		Intent intent = getIntent();
		// The launching Uri must carry a "title" query parameter, or this line throws. It is read
		// before getIntentData, which puts it into the private-chat title.
		chatTitle = intent.getData().getQueryParameter("title").toString();
		
		initView();
		getIntentData(intent);
	}

	@Override
	protected void onResume() {
		// This runs on every return to the screen, so sponsor data and member names and icons are
		// fetched again after CaseBrowse or InviteActivity closes.
		super.onResume();
		getDiscussionList();
		getGroupInfos(mTargetId);//获取群组中的用户信息
	}

	/**
	 * Sends the groupId to GETSINGLEINFO. It expects an object whose "list" holds entries with
	 * userId, name and icon, and replaces RongIM's cached UserInfo for each entry so the chat
	 * shows current names and avatars.
	 */
	private void getGroupInfos(String mTargetId) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("groupId", mTargetId));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.GETSINGLEINFO,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("Conversation获取单个讨论组信息--",responseDataJson);
						try {
							JSONObject jsonObject = new JSONObject(responseDataJson);
							// getString returns the array's JSON text even when "list" is a real
							// array, so re-parsing it works either way.
							String list = jsonObject.getString("list");
							JSONArray ja = new JSONArray(list);
							for(int i = 0;i<ja.length();i++){
								JSONObject jo = ja.getJSONObject(i);
								//刷新用户缓存信息
								RongIM.getInstance().refreshUserInfoCache(new UserInfo(jo.getString("userId"), jo.getString("name"), Uri.parse(jo.getString("icon"))));
							}
							
						} catch (JSONException e) {
							// A parse error stops the loop part way: entries before the bad one
							// stay refreshed, and later ones are skipped.
							ProgressUtils.cancelProgressDialog();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}


	/**
	 * This must run before getIntentData, which sets visibility and text on these views.
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.iv_title_left);
		title = (TextView) findViewById(R.id.tv_title);
		
		invite = (ImageView) findViewById(R.id.iv_title_right);
		
		ll_medical_card = (LinearLayout) findViewById(R.id.ll_medical_card);
		
		invite.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	
	
	/**
	 * 展示如何从 Intent 中得到 融云SDK 所需的数据
	 */
	private void getIntentData(Intent intent) {

		mTargetId = intent.getData().getQueryParameter("targetId");
		mTargetIds = intent.getData().getQueryParameter("targetIds");
		// For example, a Uri ending in "/discussion" becomes "DISCUSSION". Locale.ENGLISH keeps
		// the upper-casing independent of the device locale. valueOf throws
		// IllegalArgumentException for a segment that names no type.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));

		// Types other than PRIVATE and DISCUSSION take neither branch: the views keep their layout
		// defaults, the plugins are left as they were, and the fragment is still loaded below.
		if(mConversationType.equals(Conversation.ConversationType.PRIVATE)){
			ll_medical_card.setVisibility(View.GONE);
			invite.setVisibility(View.GONE);
			title.setText("与"+chatTitle+"对话中");
			InputProvider.ExtendProvider[] provider ={
					new ImageInputProvider(RongContext.getInstance()),
					new CameraInputProvider(RongContext.getInstance()),
			};
			// The plugin set is registered per conversation type, not per target, so it applies to
			// every private chat opened afterwards.
			RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
		}else if(mConversationType.equals(Conversation.ConversationType.DISCUSSION)){
			ll_medical_card.setVisibility(View.VISIBLE);
			title.setText("协同诊疗");
			
			InputProvider.ExtendProvider[] provider ={
					new ImageInputProvider(RongContext.getInstance()),
					new CameraInputProvider(RongContext.getInstance()),
					new ExitDiscussion(RongContext.getInstance()),//退出
			};
			RongIM.getInstance().resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, provider);
			
			// Invite visibility for discussions is set later, by the server reply, while the
			// private branch hides it at once.
			isSponsor();//判断 是否发起人 显示邀请按钮
			
			ll_medical_card.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", familyUserId);
					intent.setClass(ConversationActivity.this, CaseBrowse.class);
					startActivity(intent);
				}
			});
		}

		// Every type reaches this, so the chat fragment is always given a Uri.
		enterFragment(mConversationType, mTargetId);
	}
	/**
	 * 判断是否发起人 显示邀请按钮
	 */
	private void isSponsor() {
		// The dialog is closed in both callbacks below; on success it closes before parsing, so a
		// parse error cannot leave it open.
		ProgressUtils.showProgressDialog(ConversationActivity.this, "正在请求中...");
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
		parameters.add(new HttpParameter("groupId", mTargetId));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(ConversationActivity.this, ConfigString.ISSPONSOR,
				parameters, new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						Log.i("判断是否是发起人--",responseDataJson);
						ProgressUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(responseDataJson);
							String isme = jsonObject.getString("isme");
							// Only the string "1" marks the sponsor; any other value hides the
							// button. If "isme" is missing, the button keeps its layout
							// visibility.
							if(isme.equals("1")){
								invite.setVisibility(View.VISIBLE);//显示邀请按钮
							}else{
								invite.setVisibility(View.GONE);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ProgressUtils.cancelProgressDialog();
					}
				});
	}
	
	//发起人、组信息
		private void getDiscussionList() {
			// Sends the groupId to DISCUSSIONLIST without a progress dialog and stores the sponsor
			// id and group type. Those are read later by the card-strip click and the invite
			// button.
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("groupId", mTargetId));//讨论组id
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(ConversationActivity.this, ConfigString.DISCUSSIONLIST,
					parameters, new HttpRequestCallBack() {
						@Override
						public void onSuccess(String responseDataJson) {
							Log.i("--获取讨论组成员信息--",responseDataJson);
							try {
								JSONObject jsonObject = new JSONObject(responseDataJson);
								// The two fields are assigned in turn, so a missing
								// "discussionGroupType" keeps the new sponsor id but the previous
								// type value.
								familyUserId = jsonObject.getString("familyUserId");//发起人id
								discussionGroupType = jsonObject.getString("discussionGroupType");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					});
		}
	/**
	 * 加载 会话页面 Fragment
	 */
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

		// The cast expects the layout's R.id.conversations to be a ConversationFragment declared
		// statically.
		ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversations);

		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();

		fragment.setUri(uri);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		// InviteActivity reads discussionGroupType to decide whether its second tab is shown.
		case R.id.iv_title_right://邀请
			//前往 邀请 页面
			Intent intent = new Intent();
			intent.putExtra("groupId", mTargetId);
			intent.putExtra("familyUserId", familyUserId);
			intent.putExtra("discussionGroupType", discussionGroupType);
			intent.setClass(ConversationActivity.this, InviteActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 消息发送前后的 Listener
	 */

	private class MySendMessageListener implements RongIM.OnSendMessageListener {
		/**
		 * The message is returned unchanged, so it is sent as composed.
		 */
		@Override
		public Message onSend(Message message) {
			return message;
		}
		@Override
		public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
			if (message.getSentStatus() == Message.SentStatus.FAILED) {
				if(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM ||
						sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP ||
						sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP){
					//不在聊天室、不在群组
				}else if(sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST){
					//你在他的黑名单中
				}
			}

			MessageContent messageContent = message.getContent();
			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
			} else {
				// Content types other than text, image, voice and rich content only produce this
				// log line.
				Log.d("--tag--", "onSent-其他消息，自己来判断处理");
			}

			return false;
		}
	}
	
	/**
	 * A discussion-only input plugin that quits the current discussion and then closes this
	 * screen. As a non-static inner class, its finish() calls close the enclosing
	 * ConversationActivity.
	 */
	class ExitDiscussion extends InputProvider.ExtendProvider {
		private  int REQUEST_CONTACT = 20;
		HandlerThread mWorkThread = new HandlerThread("RongDemo");
		Handler mUploadHandler ;
		String mTargetId;

		public ExitDiscussion(RongContext context) {
			super(context);
			// getLooper() can only return the worker's looper after start(), hence this order.
			mWorkThread.start();
			mUploadHandler = new Handler(mWorkThread.getLooper());
		}

		@Override
		public Drawable obtainPluginDrawable(Context context) {
			return context.getResources().getDrawable(R.drawable.rc_ic_setting_friends_delete);
		}

		@Override
		public CharSequence obtainPluginTitle(Context context) {
			return "退出";
		}

		@Override
		public void onPluginClick(View view) {
			Conversation conversation = getCurrentConversation();
			// The target is taken from the conversation the plugin is attached to, not from the
			// activity's field of the same name.
			mTargetId = conversation.getTargetId();

			RongIM.getInstance().getRongIMClient().quitDiscussion(mTargetId, new RongIMClient.OperationCallback() {
				@Override
				public void onSuccess() {
					Toast.makeText(getContext(), "退出成功",Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					// The screen also closes when quitting fails, but without the toast shown on
					// success.
					finish();
				}
			});
		}
	}
	

}
