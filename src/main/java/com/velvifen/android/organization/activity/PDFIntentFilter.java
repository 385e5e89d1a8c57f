/*
 * Shows an article page with like, favorite and share controls and a button that downloads the
 * article's PDF and opens it. In onCreate, getUrl reads the intent extras for the entry mode held
 * in mNum and sets up the matching views. onClick sends like and favorite toggles through
 * HttpUtil. The status fields and counters change only when the reply's "success" is "true". The
 * PDF button starts a DownLoadFile download that reports through mHandlers, which drives the
 * progress bar and opens the saved file. In onDestroy, the final like and favorite statuses are
 * handed back to a class chosen by mode.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.MyApplication;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.adapter.MyCollectAdapter;
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.DownLoadFile;
import com.velvifen.android.organization.util.IntentUtils;
import com.velvifen.android.organization.util.SharedTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFIntentFilter extends Activity implements View.OnClickListener{
	public static final String TAG = "PDFIntentFilter";
	private String mUrl;
	private String mKnowledgeId;
	/**
	 * Holds "1" when the article is liked; any other value counts as not liked, both for the icon
	 * and for the next toggle.
	 */
	private String mGoodStatus;
	private String mFavoriteStatus;
	private String mFavoriteCount;
	private String mLikeCount;
	private ImageView mIvTitleLeft;
	private ImageView mIvTitleRight;
	private TextView mTvTitleCenter;
	private TextView mTvTitleRight;
	/**
	 * The "agree" value sent with a like request. It is set to the opposite of mGoodStatus before
	 * sending and reset from mGoodStatus after every reply.
	 */
	private String thumbsStatus = "0" ;
	/**
	 * The favorite counterpart of thumbsStatus, kept opposite to mFavoriteStatus in the same way.
	 */
	private String saveStatus = "0";
	private ImageView mIvThumbsUp;
	private ImageView mIvCollect;
	private ImageView mIvShared;
	private TextView mTvThumbs;
	private TextView mTvCollect;
	
	private RelativeLayout mRlTitleBarLeft;
	private RelativeLayout mRlTitleBarCenter;
	private RelativeLayout mRlTitleBarRight;
	
	private ProgressBar mProgressBar;
	private Button mBtnShowPDF;
	private TextView mTvDocument;
	private LinearLayout lldown;
	
	/**
	 * The entry mode from the "num" extra. It chooses which extras are read, which endpoints
	 * onClick uses and where onDestroy reports.
	 */
	private int mNum;
	private String mPosition;
	/**
	 * Serves both as the PDF download address and as the link passed to the share call.
	 */
	private String mkfzsURL;
	/**
	 * Serves both as the PDF file name, through docSdcard and doDownload, and as the share title.
	 */
	private String mtitle;
	/**
	 * getUrl runs after setContentView because both view setup methods look up views in this
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android throws if this call
		// comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_pdfshow);
		AgentApp.getInstance().addActivity(this);
		getUrl();
	}
	/**
	 * Sets up only the title bar and the PDF button, and hides lldown. The like, favorite and
	 * share views get no listeners in this mode.
	 */
	private void initCaseView(){
		mTvTitleCenter = (TextView) this.findViewById(R.id.tv_title_center);//标题
		mTvTitleCenter.setText("文章");
		mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);//标题左侧图片
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleLeft.setOnClickListener(this);
		mIvTitleRight = (ImageView) this.findViewById(R.id.iv_title_right);//标题右侧图片
		mIvTitleRight.setVisibility(View.GONE);
		lldown = (LinearLayout) this.findViewById(R.id.lldown);
		lldown.setVisibility(View.GONE);
		
		mBtnShowPDF = (Button) this.findViewById(R.id.btn_OpenPDF);
		mTvDocument = (TextView) this.findViewById(R.id.tv);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		mBtnShowPDF.setOnClickListener(this);
	}
	/**
	 * Requires mGoodStatus and mFavoriteStatus to be set first, because their values choose the
	 * starting icons below.
	 */
	private void initViews() {
		mTvTitleCenter = (TextView) this.findViewById(R.id.tv_title_center);//标题
		mTvTitleCenter.setText("文章");
		mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);//标题左侧图片
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleLeft.setOnClickListener(this);
		mIvTitleRight = (ImageView) this.findViewById(R.id.iv_title_right);//标题右侧图片
		mIvTitleRight.setVisibility(View.GONE);
		mIvThumbsUp = (ImageView) this.findViewById(R.id.iv_ThumpUp);
		mIvCollect = (ImageView) this.findViewById(R.id.iv_Collect);
		mIvShared = (ImageView) this.findViewById(R.id.iv_shared);
		
		mTvThumbs = (TextView) this.findViewById(R.id.tv_ThumpUp_count);
		mTvCollect = (TextView) this.findViewById(R.id.tv_Collect_count);
		
		mBtnShowPDF = (Button) this.findViewById(R.id.btn_OpenPDF);
		mTvDocument = (TextView) this.findViewById(R.id.tv);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		// The counts are shown exactly as the extras' strings; they are parsed as integers only
		// later, when a toggle succeeds.
		mTvThumbs.setText(mLikeCount);
		mTvCollect.setText(mFavoriteCount);
		
		if (mGoodStatus.equalsIgnoreCase("1")) {
			mIvThumbsUp.setImageResource(R.drawable.thumbsups);
		}else {
			mIvThumbsUp.setImageResource(R.drawable.thumbsdowns);
		}
		if (mFavoriteStatus.equalsIgnoreCase("1")) {
			mIvCollect.setImageResource(R.drawable.saveup);
		}else {
			mIvCollect.setImageResource(R.drawable.savedown);
		}
		mIvThumbsUp.setOnClickListener(this);
		mIvCollect.setOnClickListener(this);
		mIvShared.setOnClickListener(this);
		mBtnShowPDF.setOnClickListener(this);
	}
	
	private void getUrl() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which lands in the default branch, so no views
		// are set up.
		mNum = intent.getIntExtra("num",0);
		// mNum selects both which extras are read and which view setup runs. Values 1, 3 and 4
		// read the full status and count extras and use initViews. Value 2 reads only a URL and a
		// subject and uses initCaseView, which hides the action bar. Any other value sets up no views
		// at all.
		switch (mNum) {
		case 1://知识地图
			mUrl = intent.getStringExtra("URLCONTENT");
			mGoodStatus = intent.getStringExtra("good");//喜欢
			mFavoriteStatus = intent.getStringExtra("favorite");//收藏
			mKnowledgeId = intent.getStringExtra("knowledgeId");//id
			mFavoriteCount = intent.getStringExtra("favoriteCount");
			mLikeCount = intent.getStringExtra("likeCount");
			mPosition = intent.getStringExtra("position");
			mtitle = intent.getStringExtra("title");
			mkfzsURL = intent.getStringExtra("kfzsURL");
			initViews();
			break;
		case 2://案例分析
			// Mode 2 reads different keys into the same mkfzsURL and mtitle fields, so downloadPdf
			// and sharing work without a mode check.
			mkfzsURL = intent.getStringExtra("alfxURL");
			mtitle = intent.getStringExtra("subject");
			initCaseView();
			break;
		case 3://本地文章
			mGoodStatus = intent.getStringExtra("good");//喜欢
			mFavoriteStatus = intent.getStringExtra("favorite");//收藏
			mKnowledgeId = intent.getStringExtra("knowledgeId");//id
			mFavoriteCount = intent.getStringExtra("favoriteCount");
			mLikeCount = intent.getStringExtra("likeCount");
			mPosition = intent.getStringExtra("position");
			mtitle = intent.getStringExtra("title");
			mkfzsURL = intent.getStringExtra("kfzsURL");
			initViews();
			break;
		case 4://收藏
			mGoodStatus = intent.getStringExtra("good");//喜欢
			mFavoriteStatus = intent.getStringExtra("favorite");//收藏
			mKnowledgeId = intent.getStringExtra("knowledgeId");//id
			mFavoriteCount = intent.getStringExtra("favoriteCount");
			mLikeCount = intent.getStringExtra("likeCount");
			mPosition = intent.getStringExtra("position");
			mtitle = intent.getStringExtra("title");
			mkfzsURL = intent.getStringExtra("kfzsURL");
			initViews();
			break;
		default:
			break;
		}
		
	}
	
	
		/**
		 * Builds the local file path from DownLoadFile.path, the title and ".pdf". For example,
		 * the title "Guide" gives path + "Guide.pdf". Since doDownload receives the same mtitle,
		 * the open step in mHandlers depends on mtitle staying unchanged during a download.
		 */
		private String docSdcard(){
			return DownLoadFile.path + mtitle +".pdf";
		}
		
		// 定义Handler对象  
	    private Handler mHandlers = new Handler() {  
	        // Handles the codes the download sends. Code 3 shows the bar with arg1 as its maximum,
	        // code 4 sets progress to arg1 on that scale, code 2 opens the file at docSdcard, and
	        // code 1 reports failure. Both 1 and 2 hide the bar. The Handler is built with the
	        // activity on the main thread, so these view updates run on the UI thread.
	        @Override  
	        public void handleMessage(Message msg) {  
	            Intent intent = new Intent(Intent.ACTION_VIEW);  
	            switch (msg.what) {  
	            case 1:  
	                Toast.makeText(PDFIntentFilter.this, "读取文件失败", Toast.LENGTH_SHORT).show(); 
	                mProgressBar.setVisibility(View.GONE);
	                break;  
	            case 2:  
	            	IntentUtils.pdfIntent(docSdcard(), PDFIntentFilter.this);
	                mProgressBar.setVisibility(View.GONE);
	                break;  
	            case 3:
	            	mProgressBar.setVisibility(View.VISIBLE);
	            	mProgressBar.setMax(msg.arg1);
	            	break;
	            case 4:
	            	mProgressBar.setProgress(msg.arg1);
	            	break;
	            }    
	        }
	    };
	    
	/**
	 * Serves the back image, the like, favorite and share images, and the PDF button. The endpoint
	 * pair is chosen before the view id is checked.
	 */
	@Override
	public void onClick(View v) {
		String thumbsUpUrl = null;
		String saveUrl = null;
		// This picks the thumbs and save endpoints per entry mode. Modes 1, 3 and 4 share the same
		// pair, and mode 2 uses a different pair. For any other mode, both stay null.
		switch (mNum) {
		case 1://知识地图
			thumbsUpUrl = ConfigString.THUMBS;
			saveUrl = ConfigString.SAVA;
			break;
		case 2://案例分析
			thumbsUpUrl = ConfigString.THUMBSUP;
			saveUrl = ConfigString.SAVE;
			break;
		case 3://本地文章
		case 4://收藏
			 thumbsUpUrl = ConfigString.THUMBS;
			 saveUrl = ConfigString.SAVA;
			 break;
		default:
			break;
		}
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.iv_ThumpUp://点赞
			// Only the requested value is computed here; mGoodStatus stays unchanged until the
			// server confirms.
			if (mGoodStatus.equalsIgnoreCase("1")) {
				thumbsStatus = "0";
			}else {
				thumbsStatus = "1";
			}
			Toast.makeText(this, "点赞", Toast.LENGTH_SHORT).show();
			List<HttpParameter> parameters = new ArrayList<HttpParameter>();
			parameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
			parameters.add(new HttpParameter("articleId", mKnowledgeId));
			parameters.add(new HttpParameter("agree", thumbsStatus));
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(this, thumbsUpUrl, parameters, new HttpRequestCallBack() {
				
				// A reply whose "success" equals "true", ignoring case, flips mGoodStatus and
				// moves the count by one. Any other value leaves the displayed state unchanged.
				@Override
				public void onSuccess(String responseDataJson) {
					Log.i("--TAG", responseDataJson);
					try {
						JSONObject jsonObj = new JSONObject(responseDataJson);
						String string = jsonObj.getString("success");
						if (string.equalsIgnoreCase("true")) {
							if (mGoodStatus.equalsIgnoreCase("1")) {
								mGoodStatus = "0";
								thumbsStatus = "0";
								// For example, a liked article with mLikeCount "12" becomes not
								// liked, and the count shows "11".
								mLikeCount = String.valueOf(Integer.valueOf(mLikeCount)-1);
								mTvThumbs.setText(mLikeCount);
								mIvThumbsUp.setImageResource(R.drawable.thumbsdowns);
								
							}else {
								mGoodStatus = "1";
								thumbsStatus = "1";
								mIvThumbsUp.setImageResource(R.drawable.thumbsups);
								mLikeCount = String.valueOf(Integer.valueOf(mLikeCount)+1);
								mTvThumbs.setText(mLikeCount);
								
							}
						}else {
							// On rejection, thumbsStatus is derived again from the unchanged
							// mGoodStatus, so the next tap requests the same toggle.
							if (mGoodStatus.equalsIgnoreCase("1")) {
								thumbsStatus = "0";
							}else {
								thumbsStatus = "1";
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A failed request leaves mGoodStatus and the counter untouched and only resets
				// thumbsStatus to request the same toggle again.
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if (mGoodStatus.equalsIgnoreCase("1")) {
						thumbsStatus = "0";
					}else {
						thumbsStatus = "1";
					}
				}
			});
			
			break;
		case R.id.iv_Collect://收藏
			Toast.makeText(this, "收藏", Toast.LENGTH_SHORT).show();
			// This works the same way as the thumbs-up branch: saveStatus requests the toggled
			// favorite state, and mFavoriteStatus and mFavoriteCount change only after the server
			// confirms.
			if (mFavoriteStatus.equalsIgnoreCase("1")) {
				saveStatus = "0";
			}else {
				saveStatus = "1";
			}
			List<HttpParameter> saveParameters = new ArrayList<HttpParameter>();
			saveParameters.add(new HttpParameter("userId", MyApplication.getLoginUserId()));
			saveParameters.add(new HttpParameter("articleId", mKnowledgeId));
			saveParameters.add(new HttpParameter("agree", saveStatus));
			HttpUtil.init("YOUR_SIGN_KEY");
			HttpUtil.request(this, saveUrl, saveParameters, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String responseDataJson) {
					Log.i("--TAG", responseDataJson);
					try {
						JSONObject jsonObj = new JSONObject(responseDataJson);
						String string = jsonObj.getString("success");
						if (string.equalsIgnoreCase("true")) {
							if (mFavoriteStatus.equalsIgnoreCase("1")) {
								mFavoriteStatus = "0";
								saveStatus = "0";
								mIvCollect.setImageResource(R.drawable.savedown);
								// For example, a favorited article with mFavoriteCount "5" becomes
								// unfavorited, and the count shows "4".
								mFavoriteCount = String.valueOf(Integer.valueOf(mFavoriteCount)-1);
								mTvCollect.setText(mFavoriteCount);
								
							}else {
								mFavoriteStatus = "1";
								saveStatus = "1";
								mIvCollect.setImageResource(R.drawable.saveup);
								mFavoriteCount = String.valueOf(Integer.valueOf(mFavoriteCount)+1);
								mTvCollect.setText(mFavoriteCount);
								
							}
						}else {
							if (mFavoriteStatus.equalsIgnoreCase("1")) {
								saveStatus = "0";
							}else {
								saveStatus = "1";
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if ("1".equalsIgnoreCase(mFavoriteStatus)) {
						saveStatus = "0";
					}else {
						saveStatus = "1";
					}
				}
			});
			
			
			break;
		case R.id.iv_shared://分享
			Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
			
			// Shares through SharedTools with the download URL and title, not through this class's
			// own showShare method.
			SharedTools.showShare(PDFIntentFilter.this, mkfzsURL,MyApplication.sharedImageUrl, "小魔康复",mtitle);
			break;
		case R.id.btn_OpenPDF:
			downloadPdf();
			break;
		}
	}
	
	
	
	
	/**
	 * Creates a new DownLoadFile on each tap and passes mHandlers so that progress and completion
	 * messages return to this activity.
	 */
	private void downloadPdf() {
		DownLoadFile down = new DownLoadFile();
				down.doDownload(mkfzsURL, mtitle, mHandlers, this);
	}
	
	/**
	 * Only modes 1, 3 and 4 report back. Each hands mPosition and the final, possibly toggled,
	 * statuses to the class that matches its mode.
	 */
	@Override
	protected void onDestroy() {
		switch (mNum) {
		case 1://知识地图
			KnowedgeActivity.setPosition(mPosition, mGoodStatus, mFavoriteStatus);
			break;
		case 3://本地
			KnowedgeActivityDocument.setPosition(mPosition, mGoodStatus, mFavoriteStatus);
			break;
		case 4://收藏
			MyCollectAdapter.setPosition(mPosition, mGoodStatus, mFavoriteStatus);
			break;
		default:
			break;
		}
		super.onDestroy();
	}

	//******************************分享*********************************
	public void showShare(String url,String imgUrl) {   
		// ShareSDK is initialized before the OnekeyShare dialog is built. The url parameter fills
		// the title link, the link and the site link, imgUrl supplies the image, and the title and
		// text are fixed strings.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("mosaic康复");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("聚点点分享");
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间、
		// 微信的两个平台、Linked-In支持此字段
		oks.setImageUrl(imgUrl);
		// url在微信、Facebook等平台中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
	}
}
