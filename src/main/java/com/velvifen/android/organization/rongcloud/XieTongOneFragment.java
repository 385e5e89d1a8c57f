/*
 * Shows the RongIM conversation list and keeps the library's user cache filled with names and
 * icons of discussion members. onCreateView nests a ConversationListFragment and seeds the cache
 * entry for the logged-in user from shared preferences. getListData then collects the target ids
 * of the discussion conversations the client returns, and getData sends them to the server, whose
 * "namelist" entries refresh the cache. An unread-count listener reruns getListData when the count
 * rises, and a click listener calls getGroupInfos for a clicked target id containing "-". The
 * fields list and context are shared between onCreateView and the asynchronous callbacks.
 */
package com.velvifen.android.organization.rongcloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.util.SharedPreferencesUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XieTongOneFragment extends Fragment {
	
	/**
	 * Rebuilt by each getListData call and filled by its callback with conversation target ids.
	 */
	List<String> list;
	/**
	 * Set in onCreateView and used as the request context by getData, which runs later from
	 * callbacks.
	 */
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xietong_one, container, false);
		AgentApp.getInstance().addActivity(getActivity());
		ConversationListFragment fragment = new ConversationListFragment();
		// Each query parameter is keyed by a conversation type's name and holds a true or false
		// value; the nested list fragment reads its setup from this URI.
		Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();
		fragment.setUri(uri);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// commit is asynchronous, so this runs after the view returned below is attached, when
		// R.id.rong_content can be found in it. replace takes out the list an earlier visit of
		// this tab left in the activity's manager.
		transaction.replace(R.id.rong_content, fragment);
		transaction.commit();
		context=getActivity();
		SharedPreferences sp=SharedPreferencesUtil.getRead(getActivity());
		// Both values default to an empty string when their keys are absent, and the cached entry
		// then carries those values.
		String name=sp.getString("name", "");
		String icon=sp.getString("icon", "");
		Uri iconUri = Uri.parse(icon);
	    RongContext.getInstance().getUserInfoCache().put(MyApplication.getLoginUserId(), new UserInfo(MyApplication.getLoginUserId(), name, iconUri));
		getListData();
		// Registered through a static RongIM method on every view creation; its click callback
		// calls this instance's getGroupInfos.
		RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
		registerUnreadCountListener();
		return view;
	}
	private void registerUnreadCountListener(){
		RongIM.OnReceiveUnreadCountChangedListener countListener = new RongIM.OnReceiveUnreadCountChangedListener() {
			@Override
			public void onMessageIncreased(int count) {
				// Each rise in the unread count reloads the conversation ids and repeats the
				// server request for all of them.
				getListData();
			}
		};
		   // The Handler is created on the main thread here, so the registration runs there about
		   // 100 ms later; only discussion conversations are counted.
		   Handler handler = new Handler();
		  handler.postDelayed(new Runnable() {
			   @Override
			    public void run() {
				  RongIM.getInstance().setOnReceiveUnreadCountChangedListener(countListener, Conversation.ConversationType.DISCUSSION);
		     }
		  }, 100);
	}

	private void getListData() {
		list=new ArrayList<String>();
		RongIM.getInstance().getRongIMClient().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}

			@Override
			public void onSuccess(List<Conversation> conversations) {
				if (conversations != null) {
					
					for (int i = 0; i < conversations.size(); i++) {
						list.add(conversations.get(i).getTargetId());
					}
					// Target ids are joined as a bracketed list with spaces stripped: ids a1 and
					// b2 give "[a1, b2]", then "[a1,b2]", and no ids give "[]". Nothing is sent
					// when the list is null, and errors are ignored.
					getData(list.toString().replaceAll(" ", ""));
				}
			}
		}, Conversation.ConversationType.DISCUSSION);
	}

	/**
	 * The parameter list shadows the field and holds that bracketed id string, which is sent as
	 * groupId.
	 */
	private void getData(String list) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("groupId", list));

		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(
				context,
				ConfigString.GETDISCUSSIONLIST, parameters,
				new HttpRequestCallBack() {

					public void onSuccess(String responseDataJson) {
						Log.i("获取讨论组病人返回信息--", responseDataJson);
						try {
							JSONObject js = new JSONObject(responseDataJson);
							String list = js.getString("list");
							JSONArray array = new JSONArray(list);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								object.getString("groupId");
								String namelist = object.getString("namelist");
								JSONArray jsonArrayname = new JSONArray(namelist);
								for (int j = 0; j < jsonArrayname.length(); j++) {
									JSONObject jso = jsonArrayname
											.getJSONObject(j);
									// A missing userId, name or icon in any entry throws and stops
									// the remaining entries, while entries already refreshed stay
									// in place.
									RongIM.getInstance().refreshUserInfoCache(new UserInfo(jso.getString("userId"), jso.getString("name"), Uri.parse(jso.getString("icon"))));
								}
							}
						} catch (JSONException e) {
							ProgressUtils.cancelProgressDialog();
							e.printStackTrace();
						}

					}
					
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	class MyConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener{

		@Override
		public boolean onConversationClick(Context context, View view,
				UIConversation conversation) {
			// Only target ids containing "-" trigger the member lookup; false is returned in every
			// case, so the click is not marked as handled here.
			if((conversation.getConversationTargetId()).contains("-")){
				getGroupInfos(conversation.getConversationTargetId());
			}
			
			return false;
		}

		@Override
		public boolean onConversationLongClick(Context context, View view,
				UIConversation conversation) {
			return false;
		}
		
	}
	
	/**
	 * 获取单个讨论组成员信息并刷新用户信息缓存
	 */

	private void getGroupInfos(String groupId) {
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        parameters.add(new HttpParameter("groupId",groupId));

		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(getActivity(),ConfigString.GETSINGLEINFO , parameters, new HttpRequestCallBack() {

		public void onSuccess(String responseDataJson) {
			Log.i("获取单个讨论组信息--", responseDataJson);

			JSONObject js;
			try {
				js = new JSONObject(responseDataJson);

				String list = js.getString("list");
				JSONArray array = new JSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					JSONObject json=array.getJSONObject(i);
					// Each member of the clicked conversation replaces its cache entry with the
					// server's userId, name and icon.
					RongIM.getInstance().refreshUserInfoCache(new UserInfo(json.getString("userId"), json.getString("name"), Uri.parse(json.getString("icon"))));
				}
			} catch (JSONException e) {
				ProgressUtils.cancelProgressDialog();
				e.printStackTrace();
			}
		

		}

		public void onFailure(HttpException error, String msg) {
		

		}
	});


}
}
