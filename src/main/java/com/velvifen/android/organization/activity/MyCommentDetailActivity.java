/*
 * Shows one comment in detail. onCreate reads the doctorAppraiseId extra, builds the image options
 * and views, then calls getData to request that comment. On success the response is parsed into a
 * CommentDetail and passed to setcontent, which fills the text views, the two rating bars and the
 * avatar. The back icon finishes the activity.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.bean.CommentDetail;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentDetailActivity extends Activity implements View.OnClickListener {
	
    private ImageView back;
    /**
     * Set from the "doctorAppraiseId" extra that MyCommentActivity puts in its intent; if the
     * extra is absent this stays null and null is passed to HttpParameter.
     */
    private String doctorAppraiseId;
    private TextView mName,mSex,mAge,mJgmc,mScore1,mScore2,mContent;
    private ImageView mIcon;
    private ImageLoader loader;
	private DisplayImageOptions options;
	private RatingBar mRbScore1,mRbScore2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		AgentApp.getInstance().addActivity(this);
		// Read before getData, which sends it as the request's only parameter.
		doctorAppraiseId=getIntent().getStringExtra("doctorAppraiseId");
		initImageLoader();
		initView();
		getData();
		
	}
	
	/**
	 * Same placeholder and cache settings as the comment list screen.
	 */
	private void initImageLoader() {
		loader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.plugin_camera_no_pictures)//加载的过程中图片
		.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)//图片地址为空时
		.showImageOnFail(R.drawable.plugin_camera_no_pictures)//加载失败时
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared ImageLoader caches also drops images that the list screen had
		// cached.
		loader.clearDiskCache();
		loader.clearMemoryCache();
	}
	
	private void initView() {
		back=(ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
	    mName=(TextView) findViewById(R.id.tv_commentdetail_name);
	    mAge=(TextView) findViewById(R.id.tv_commentdetail_age);
	    mSex=(TextView) findViewById(R.id.tv_commentdetail_sex);
	    mJgmc=(TextView) findViewById(R.id.tv_commentdetail_jgmc);
	    mScore1=(TextView) findViewById(R.id.tv_commentdetail_score1);
	    mScore2=(TextView) findViewById(R.id.tv_commentdetail_score2);
	    mRbScore1=(RatingBar) findViewById(R.id.rb_commentdetail_score1);
	    mRbScore2=(RatingBar) findViewById(R.id.rb_commentdetail_score2);
	    mIcon=(ImageView) findViewById(R.id.iv_commentdetail_icon);
	    mContent=(TextView) findViewById(R.id.tv_commentdetail_content);
	}
	/**
	 * The response is a single flat object with the comment fields at its top level, unlike the
	 * list response, which nests a "list" array and a "doctorInfo" object.
	 */
	private void getData() {
		List<HttpParameter> parameters=new ArrayList<HttpParameter>();
		parameters.add(new HttpParameter("doctorAppraiseId",doctorAppraiseId));
		HttpUtil.init("YOUR_SIGN_KEY");
		HttpUtil.request(this, ConfigString.COMMENTDETAIL, parameters,new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String responseDataJson) {
				Log.i("评论详情返回信息==", responseDataJson);
				try {
					// A missing key throws before setcontent runs, so the views keep their layout
					// defaults; onFailure also leaves them untouched.
					JSONObject JSON=new JSONObject(responseDataJson);
					CommentDetail cDetail=new CommentDetail();
					cDetail.setAge(JSON.getString("age"));
					cDetail.setFamilyUserName(JSON.getString("familyUserName"));
					cDetail.setJgmc(JSON.getString("jgmc"));
					cDetail.setSex(JSON.getString("sex"));
					cDetail.setScore1(JSON.getString("score1"));
					cDetail.setScore2(JSON.getString("score2"));
					cDetail.setIcon(JSON.getString("icon"));
					cDetail.setContent(JSON.getString("content"));
					setcontent(cDetail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				
			}
		});
		
	}
	
	
    /**
     * score1 and score2 must be numeric strings. For example, "4.5" gives the label "4.5分" and a
     * 4.5 rating. A non-numeric value makes Float.valueOf throw NumberFormatException, which the
     * JSONException catch in getData does not handle.
     */
    private void setcontent(CommentDetail detail) {
	    	mAge.setText(detail.getAge());
	    	mJgmc.setText(detail.getJgmc());
	    	mContent.setText(detail.getContent());
	    	mName.setText(detail.getFamilyUserName());
	    	mSex.setText(detail.getSex());
	    	mScore1.setText(detail.getScore1()+"分");
	    	mScore2.setText(detail.getScore2()+"分");
	    	mRbScore1.setRating(Float.valueOf(detail.getScore1()));
	    	mRbScore2.setRating(Float.valueOf(detail.getScore2()));
	    	loader.displayImage(detail.getIcon(), mIcon, options);
		}

		
	
	/**
	 * Only the back icon is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}
