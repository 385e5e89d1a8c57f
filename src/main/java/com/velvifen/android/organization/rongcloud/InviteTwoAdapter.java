/*
 * Binds a list of Invite doctors to rows that show their details, a summary dialog, and a toggle
 * that adds or removes the doctor from one RongCloud discussion. Each row's IsChoice flag, held in
 * the Invite model inside mList, picks both the label and the IM call. After a successful IM
 * change, submitIsChoice reports the state to the server, and its success calls
 * notifyDataSetChanged so rows redraw from the flipped flags. getGroupInfos fills nameList, which
 * a successful invite uses to rename the discussion before the hosting Activity is finished.
 */
package com.velvifen.android.organization.rongcloud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.Invite;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;
import com.velvifen.android.organization.view.BindDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteTwoAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	/**
	 * The caller's list, kept by reference; getView reads from it and the toggle writes each
	 * Invite's flag into it.
	 */
	private List<Invite> mList;
	/**
	 * Must be an Activity, because a successful invite casts it to finish the screen.
	 */
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Member names of the discussion, null until a group-info request answers and replaced by each
	 * later answer.
	 */
	private List<String> nameList;
	private String groupId;

	public InviteTwoAdapter(Context context,List<Invite> mList, String groupId) {
		this.context = context;
		this.mList = mList;
		this.groupId = groupId;
		this.inflater = LayoutInflater.from(context);
		initImageLoader();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Row views are inflated once and their children cached in a Holder tag; recycled rows
		// reuse that Holder and have every field below rebound.
		if(convertView==null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_invite_one, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.tv_invite_name);
			holder.mTvPosition = (TextView) convertView.findViewById(R.id.tv_invite_position);
			holder.mTvOrganization = (TextView) convertView.findViewById(R.id.tv_invite_organization);
			holder.mTvSummary = (TextView) convertView.findViewById(R.id.tv_invite_summary);
			holder.mTvSpeciality = (TextView) convertView.findViewById(R.id.tv_invite_specially);
			holder.mTvIsChoice = (TextView) convertView.findViewById(R.id.tv_invite_ischoice);
			holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_invite_icon);
			holder.mMore = (ImageView) convertView.findViewById(R.id.tv_invite_more);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Each getView call sends a group-info request, so nameList is refreshed whenever a row is
		// bound; the responses arrive later and in no fixed order.
		getGroupInfos(groupId);
		holder.mTvName.setText(mList.get(position).getName());
		holder.mTvPosition.setText(mList.get(position).getPosition());
		holder.mTvOrganization.setText(mList.get(position).getOrganization());
		holder.mTvSummary.setText(mList.get(position).getSummary());
		holder.mTvSpeciality.setText(mList.get(position).getSpeciality());
		loader.displayImage(mList.get(position).getIcon(), holder.mIvIcon, options);
		// A new listener is set on every bind so that it captures this row's position; the dialog
		// shows that doctor's summary with one confirm button and the cancel button hidden.
		holder.mMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final BindDialog mDialog = new BindDialog(context, "简介", mList.get(position).getSummary(), "好的");
				mDialog.sure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();						
					}
				});
				mDialog.cancel.setVisibility(View.GONE);
				mDialog.show();
			}
		});
		// Values other than "1" and "0" leave the label untouched and make a click on it do
		// nothing.
		if(mList.get(position).getIsChoice().equals("1")){
			holder.mTvIsChoice.setText("移除讨论组");
		}else if(mList.get(position).getIsChoice().equals("0")){
			holder.mTvIsChoice.setText("邀请讨论");
		}
		
		holder.mTvIsChoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The model's isChoice flips before the IM request starts. submitIsChoice() in the
				// callback therefore reports the flipped value; onError flips it back.
				if(mList.get(position).getIsChoice().equals("1")){
					mList.get(position).setIsChoice("0");
					// The label is not changed here; it redraws only when submitIsChoice succeeds
					// and calls notifyDataSetChanged.
					RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(groupId, mList.get(position).getDoctorId(), new RongIMClient.OperationCallback() {
	    	            @Override
	    	            public void onSuccess() {
	    	            	Toast.makeText(context, "移除成功", Toast.LENGTH_SHORT).show();
    	            		submitIsChoice(mList.get(position).getDoctorId(),groupId,mList.get(position).getIsChoice());
   	            	
	    	            }
	    	            @Override
	    	            public void onError(RongIMClient.ErrorCode e) {
	    	            	Toast.makeText(context, "移除失败", Toast.LENGTH_SHORT).show();
	    	            	// Restoring the flag needs no redraw, since the label was never
	    	            	// changed for this attempt.
	    	            	mList.get(position).setIsChoice("1");
	    	            }
	    	        });
				}else if(mList.get(position).getIsChoice().equals("0")){
					mList.get(position).setIsChoice("1");
					ArrayList<String> userIds = new ArrayList<String>(); 
					userIds.add(mList.get(position).getDoctorId());
					RongIM.getInstance().getRongIMClient().addMemberToDiscussion(groupId, userIds, new RongIMClient.OperationCallback() {
		    	            @Override
		    	            public void onSuccess() {
		    	            	Toast.makeText(context, "邀请成功", Toast.LENGTH_SHORT).show();
	    	            		submitIsChoice(mList.get(position).getDoctorId(),groupId,mList.get(position).getIsChoice());
	    	            		// With nameList ["A","B"] and doctor name "C": "[A, B]" becomes
	    	            		// "A, B", then "A、 B", and finally "A、 B、C". Until group info has
	    	            		// arrived (nameList null), the discussion keeps its name.
	    	            		if (nameList != null) {
		    	            		String names = nameList.toString();
									StringBuilder stringBuilder = new StringBuilder();
									stringBuilder.append(names.substring(1, names.length()-1).replaceAll(",", "、")).append("、");
									 String mNames = stringBuilder.append(mList.get(position).getName().toString()).toString();
	    	            		// The rename's outcome is ignored, since both of its callbacks are
	    	            		// empty.
	    	            		RongIM.getInstance().getRongIMClient().setDiscussionName(groupId, mNames, new RongIMClient.OperationCallback() {
	
	    					
		    					@Override
		    					public void onSuccess() {
	    						
		    					}
	    					
		    					@Override
		    					public void onError(RongIMClient.ErrorCode arg0) {
	    						
		    					}
		    				});
	    	            		}
		    					
		    					// Finishing happens immediately after the report and rename
		    					// requests are sent, without waiting for either of them.
		    					Activity activity =(Activity)context;
		    					activity.finish();
		    	            }
		    	            @Override
		    	            public void onError(RongIMClient.ErrorCode e) {
		    	            	Toast.makeText(context, "邀请失败", Toast.LENGTH_SHORT).show();
		    	            	mList.get(position).setIsChoice("0");
		    	            }
		    	        });
				}
			}
		});
		return convertView;
	}
	/**
     * 获取数据
     */
    private void getGroupInfos(String groupId) {
		//获取讨论组的名字
		List<HttpParameter> parameters = new ArrayList<HttpParameter>();
        // Builds nameList from the "name" field of each entry in the response's "list" array. The
        // old list is replaced before the loop, so a bad entry leaves it partly filled, and a
        // network failure leaves it as it was.
        parameters.add(new HttpParameter("groupId", groupId));
        HttpUtil.init("YOUR_HTTP_SIGN_KEY");
        HttpUtil.request(context, ConfigString.GETSINGLEINFO, parameters, new HttpRequestCallBack() {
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
					// A parse error also closes any progress dialog currently shown through
					// ProgressUtils.
					ProgressUtils.cancelProgressDialog();
					e.printStackTrace();
				} 
        	}
        
        	@Override
        	public void onFailure(HttpException arg0, String arg1) {}	
        });
	}
        /**
         * 获取数据
         */
        private void submitIsChoice(String doctorId,String groupId,String isChoice) {
            // Reports the doctor's membership with type "2" and the doctor id under
            // joinCdatDoctorId; the caller passes the model's already flipped flag.
            List<HttpParameter> parameters = new ArrayList<HttpParameter>();
            parameters.add(new HttpParameter("joinCdatDoctorId", doctorId));
            parameters.add(new HttpParameter("groupId", groupId));
            parameters.add(new HttpParameter("type", "2"));
            parameters.add(new HttpParameter("IsChoice", isChoice));
            HttpUtil.init("YOUR_HTTP_SIGN_KEY");
            HttpUtil.request(context, ConfigString.ZHENLIAODOCTOR, parameters, new HttpRequestCallBack() {
                @Override
                public void onSuccess(String responseDataJson) {
                    
                  Log.i("邀请诊疗系统医生返回信息--",responseDataJson);
                  // This redraw is what updates the toggle labels after a change, since the click
                  // handler only edits the model.
                  notifyDataSetChanged();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
    }

	private class Holder{
		//医生头像
		ImageView mIvIcon;
		//医生姓名
		TextView mTvName;
		//医生职位
		TextView mTvPosition;
		//医生机构
		TextView mTvOrganization;
		//医生简介
		TextView mTvSummary;
		//溢出省略号
		ImageView mMore;
		//擅长
		TextView mTvSpeciality;
		/**
		 * Toggle label that shows the remove or invite text from the row's IsChoice and takes the
		 * click that changes membership.
		 */
		TextView mTvIsChoice;
	}
	
	/**
	 * Same setup as the patient screen: one placeholder for loading, empty URL and failure,
	 * caching in memory and on disc, and RGB_565 bitmaps.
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
