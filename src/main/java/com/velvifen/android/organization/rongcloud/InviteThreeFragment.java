/*
 * Shows one patient's details and lets the user add or remove that patient from a RongCloud
 * discussion. onCreateView reads the discussion id and patient id from the host activity's intent,
 * then starts two independent requests: getData fills the name, sex, age, icon and IsChoice flag,
 * and getGroupInfos fills nameList with the current member names. A click on the toggle label
 * calls the IM client first. Only when that call succeeds does it update isChoice and the label,
 * then report the new state to the server through submitIsChoice. After a successful invite, the
 * discussion is renamed from nameList plus the patient's name, and the activity finishes.
 */
package com.velvifen.android.organization.rongcloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.velvifen.android.organization.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteThreeFragment extends Fragment implements View.OnClickListener{
    private TextView mTvName;
    private TextView mTvSex; 
    private TextView mTvAge;
    private TextView mTvIsChoice;

    private ImageView mIvIcon;

    private String familyUserId;//患者的id
    private String groupId;//讨论组id
    private String name;
    /**
     * Holds "1" when the patient is in the discussion and "0" when not, as the click handler reads
     * it. It is null until getData answers, and while it is null or holds any other value, a click
     * on the label does nothing.
     */
    private String isChoice;
    /**
     * Set by initImageLoader together with options; getData's success callback uses both, so they
     * must exist before its response arrives.
     */
    private ImageLoader loader;
    private DisplayImageOptions options;
    private List<String> userIds;
    private List<String> nameList;//讨论组成员的名字
   
    public InviteThreeFragment(){}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_three, container, false);
        AgentApp.getInstance().addActivity(getActivity());
        // Both ids come from the host activity's intent and are read before any request, since
        // getData, getGroupInfos and the click handler all send them; a missing extra leaves them
        // null.
        Intent intent=getActivity().getIntent();
        groupId = intent.getStringExtra("groupId");
        familyUserId = intent.getStringExtra("familyUserId");
        
        // Views and the image loader are set up before getData runs because its success callback
        // writes into these views and uses loader and options.
        initView(view);
        initImageLoader();
        name = SharedPreferencesUtil.getRead(getActivity()).getString("name", "");
        // getData and getGroupInfos run concurrently with no ordering between their responses, so
        // nameList may still be null when the toggle is first used.
        getData();
        getGroupInfos(groupId);
        return view;
    }


    private void initView(View view) {
    	mTvName = (TextView) view.findViewById(R.id.tv_invite_name);
        mTvSex = (TextView) view.findViewById(R.id.tv_invite_sex);
        mTvAge = (TextView) view.findViewById(R.id.tv_invite_age);  
        mTvIsChoice = (TextView) view.findViewById(R.id.tv_invite_ischoice);
        mIvIcon = (ImageView) view.findViewById(R.id.iv_invite_icon); 
        mTvIsChoice.setOnClickListener(this);
    }
     /**
         * 获取数据
         */
        private void getData() {
        	// The dialog opened here is closed on each of the request's three paths: parsed
        	// success, JSON error and network failure.
        	ProgressUtils.showProgressDialog(getActivity(), "正在请求中...");
            List<HttpParameter> parameters = new ArrayList<HttpParameter>();
            parameters.add(new HttpParameter("userId", familyUserId));
            parameters.add(new HttpParameter("groupId", groupId));
            // The doctor id sent is the logged-in user as returned by MyApplication.
            parameters.add(new HttpParameter("doctorId", MyApplication.getLoginUserId()));
            HttpUtil.init("YOUR_HTTP_SIGN_KEY");
            HttpUtil.request(getActivity(), ConfigString.CURRENTPATIENT, parameters, new HttpRequestCallBack() {
                @Override
                public void onSuccess(String responseDataJson) {
                    Log.i("当前患者返回信息--",responseDataJson);
                    try {
                        JSONObject JSON = new JSONObject(responseDataJson);
                        mTvName.setText(JSON.getString("name"));
                        // A sex value of "1" shows as male; any other value, including an empty
                        // one, shows as female.
                        if(JSON.getString("sex").equals("1")){
                        	mTvSex.setText("男");
                        }else{
                        	mTvSex.setText("女");
                        }
                        mTvAge.setText(JSON.getString("age"));
                        loader.displayImage(JSON.getString("icon"), mIvIcon, options);
                        // This flag decides both the label text and which IM call a click makes; a
                        // value other than "1" or "0" leaves the label's text unchanged.
                        isChoice = JSON.getString("IsChoice");
                        if(isChoice.equals("1")){
                        	mTvIsChoice.setText("移除讨论组");
                        }else if(isChoice.equals("0")){
                        	mTvIsChoice.setText("邀请讨论");
                        }
                        ProgressUtils.cancelProgressDialog();
                    } catch (JSONException e) {
                        ProgressUtils.cancelProgressDialog();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ProgressUtils.cancelProgressDialog();
                }
            });
    }
        
        /**
         * 获取数据
         */
        private void submitIsChoice(String familyUserId,String groupId,String isChoice) {
            List<HttpParameter> parameters = new ArrayList<HttpParameter>();
            parameters.add(new HttpParameter("familyUserId", familyUserId));
            parameters.add(new HttpParameter("groupId", groupId));
            parameters.add(new HttpParameter("type", "1"));
            parameters.add(new HttpParameter("IsChoice", isChoice));
            HttpUtil.init("YOUR_HTTP_SIGN_KEY");
            HttpUtil.request(getActivity(), ConfigString.INVITEMYPATIENT, parameters, new HttpRequestCallBack() {
                @Override
                public void onSuccess(String responseDataJson) {
                    Log.i("邀请我的患者返回信息--",responseDataJson);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
    }


		@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_invite_ischoice:
					// The branch is chosen from isChoice as loaded from the server or as last
					// flipped here. The label and isChoice flip once the IM has made the change, so
					// submitIsChoice() in onSuccess sends the flipped value and a failure leaves both.
					if("1".equals(isChoice)){
						RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(groupId, familyUserId, new RongIMClient.OperationCallback() {
		    	            @Override
		    	            public void onSuccess() {
		    	            	isChoice = "0";
		    	            	mTvIsChoice.setText("邀请讨论");
		    	            	Toast.makeText(getActivity(), "移除成功", Toast.LENGTH_SHORT).show();
		    	            	submitIsChoice(familyUserId,groupId,isChoice);
		    	            	
		    	            }
		    	            @Override
		    	            public void onError(RongIMClient.ErrorCode e) {
		    	            	Toast.makeText(getActivity(), "移除失败", Toast.LENGTH_SHORT).show();
		    	            }
		    	        });
					}else if("0".equals(isChoice)){
						// The add call takes a list, so the single patient id is wrapped here;
						// this local list is separate from the userIds field.
						ArrayList<String> userIds = new ArrayList<String>(); 
						userIds.add(familyUserId);
						RongIM.getInstance().getRongIMClient().addMemberToDiscussion(groupId, userIds, new RongIMClient.OperationCallback() {
			    	            @Override
			    	            public void onSuccess() {
			    	            	isChoice = "1";
			    	            	mTvIsChoice.setText("移除讨论组");
			    	            	Toast.makeText(getActivity(), "邀请成功", Toast.LENGTH_SHORT).show();
			    	            	submitIsChoice(familyUserId,groupId,isChoice);
			    	            	// Builds the new discussion name from the current members plus
			    	            	// this patient. With nameList ["A","B"] and name "C": toString
			    	            	// gives "[A, B]", the brackets are cut to "A, B", the commas
			    	            	// become "A、 B", and the result is "A、 B、C". An empty nameList
			    	            	// gives "、C". Until group info has answered (nameList null), the
			    	            	// discussion keeps its name.
			    	            	if (nameList != null) {
				    	            	String names = nameList.toString();
				    					StringBuilder stringBuilder = new StringBuilder();
				    					stringBuilder.append(names.substring(1, names.length()-1).replaceAll(",", "、")).append("、");
				    					 String mNames = stringBuilder.append(mTvName.getText().toString()).toString();
			    	            		// The rename's outcome is ignored, since both of its
			    	            		// callbacks are empty.
			    	            		RongIM.getInstance().getRongIMClient().setDiscussionName(groupId, mNames, new RongIMClient.OperationCallback() {

		    	    					
			    	    					@Override
			    	    					public void onSuccess() {
		    	    						
			    	    					}
		    	    					
			    	    					@Override
			    	    					public void onError(RongIMClient.ErrorCode arg0) {
		    	    						
			    	    					}
			    	    				});
			    	            	}
			    					
			    					// The activity finishes right after the rename request is
			    					// sent, without waiting for it, so only a successful invite
			    					// closes this screen while a removal keeps it open.
			    					getActivity().finish();
			    					
			    	            }
			    	            @Override
			    	            public void onError(RongIMClient.ErrorCode e) {
			    	            	Toast.makeText(getActivity(), "邀请失败", Toast.LENGTH_SHORT).show();
			    	            }
			    	        });
					}
					break;

				default:
					break;
				}			
		}
		
		/**
		 * Loads the discussion's member list and keeps each member's name in nameList. A fresh
		 * list replaces the old one before the loop, so a member without a name leaves the list
		 * partly filled, and a network failure leaves nameList as it was, which is null on first
		 * load.
		 */
		private void getGroupInfos(String groupId) {
			//获取讨论组的名字
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
	        parameters.add(new HttpParameter("groupId", groupId));
	        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
	        HttpUtil.request(getActivity(), ConfigString.GETSINGLEINFO, parameters, new HttpRequestCallBack() {
	        	@Override
	        	public void onSuccess(String json) {
	        		
	        		Log.i("获取单个讨论组信息--", json);
	        		
	        		String list = null;
					try {
						JSONObject obj = new JSONObject(json);
						list = obj.getString("list");
						
						JSONArray array = new JSONArray(list);
						nameList = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject member = array.getJSONObject(i);
							nameList.add(member.getString("name"));
						}
						
					} catch (JSONException e) {
						// A parse error here also closes the progress dialog that getData opened,
						// if it is still showing.
						ProgressUtils.cancelProgressDialog();
						e.printStackTrace();
					} 
	        	}

	        	@Override
	        	public void onFailure(HttpException arg0, String arg1) {
	        		
	        		
	        	}
	        });
			}
		/**
		 * Uses the shared ImageLoader instance with one placeholder for loading, empty URL and
		 * failure, caching in memory and on disc, and RGB_565 bitmaps that take two bytes per
		 * pixel instead of four.
		 */
		private void initImageLoader() {
			  loader = ImageLoader.getInstance();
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
}
