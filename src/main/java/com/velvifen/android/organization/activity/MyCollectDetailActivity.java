/*
 * Displays an article page in a WebView and lets the user toggle a like and a favorite on it
 * through server requests, updating the icons and counters from the server's reply. onCreate reads
 * the Intent extras first, because initViews paints the counters and icon states from them, and
 * only then loads the URL. Each status is a string where "1" means set and any other value means
 * unset, and each tap asks for the opposite of the current status. Leaving by the back key or the
 * title-bar back icon returns result code 1001, carrying the current like count and like status to
 * the caller.
 */
package com.velvifen.android.organization.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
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
import com.velvifen.android.organization.util.AgentApp;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectDetailActivity extends Activity implements View.OnClickListener {

	public final static String TAG = "WebViewActivity";

	private ImageView mIvTitleLeft, mIvTitleRight;
	private TextView mTvTitleCenter, mTvTitleRight ,mTvThumbs,mTvCollect;
	private ImageView mIvThumbsUp ,mIvCollect ,mIvShared;
	private RelativeLayout mRlTitleBarLeft, mRlTitleBarRight,
			mRlTitleBarCenter;

	private WebView mWebView;

	private String mUrl;
	/**
	 * Like state from the caller, where "1" marks the article as liked; it changes only when the
	 * server confirms a toggle, and it is returned to the caller as likeStatus.
	 */
	private String mGoodStatus;
	/**
	 * Favorite state, using the same "1"/other convention as mGoodStatus, but it is never put into
	 * the result Intent.
	 */
	private String mFavoriteStatus;
	/**
	 * Like count as a decimal string; each confirmed toggle parses it with Integer.valueOf and
	 * moves it by one, so "12" becomes "13" when liking.
	 */
	private String mLikeCount;
	private String mFavoriteCount;
	private String mKnowledgeId ;
	/**
	 * Values sent as the agree parameter of the next like and favorite requests: each holds the
	 * opposite of its matching status and is recomputed before every request and after every
	 * reply.
	 */
	private String thumbsStatus = "0",saveStatus="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		AgentApp.getInstance().addActivity(this);

		// Must run before initViews, which shows mLikeCount and mFavoriteCount and calls
		// equalsIgnoreCase on both status fields.
		getUrl();

		initViews();

		webSet(mUrl);
	}

	private void initViews() {
		mTvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
		mTvTitleCenter.setText("文章");

		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.back);
		mIvTitleLeft.setOnClickListener(this);

		mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
		mIvTitleRight.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview);
		mIvThumbsUp = (ImageView) findViewById(R.id.iv_ThumpUp);
		mIvCollect = (ImageView) findViewById(R.id.iv_Collect);
		mIvShared = (ImageView) findViewById(R.id.iv_shared);
		
		mTvThumbs = (TextView) findViewById(R.id.tv_ThumpUp_count);
		mTvCollect = (TextView) findViewById(R.id.tv_Collect_count);
		
		mTvThumbs.setText(mLikeCount);
		mTvCollect.setText(mFavoriteCount);
		
		// Only "1", compared case-insensitively, shows the liked image; any other status shows the
		// unliked one.
		if (mGoodStatus.equalsIgnoreCase("1")) {
			mIvThumbsUp.setImageResource(R.drawable.thumbsups);
		} else {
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
		
	}

	private void getUrl() {
		Intent intent = getIntent();
		// Extras are keyed URLCONTENT, good, favorite, knowledgeId, favoriteCount and likeCount;
		// any extra that is absent leaves its field null.
		mUrl = intent.getStringExtra("URLCONTENT");
		mGoodStatus = intent.getStringExtra("good");
		mFavoriteStatus = intent.getStringExtra("favorite");
		
		mKnowledgeId = intent.getStringExtra("knowledgeId");
		mFavoriteCount  = intent.getStringExtra("favoriteCount");
		
		mLikeCount = intent.getStringExtra("likeCount");
	}

	private void webSet(String url) {
		WebSettings webSettings = mWebView.getSettings();
		// The loaded page gets JavaScript and file access, and zoom is allowed without on-screen
		// zoom controls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultFontSize(20);
		mWebView.loadUrl(url);
		// Keeps every link navigation inside this WebView and shows a progress dialog from the
		// start of each page load until it finishes or fails.
		mWebView.setWebViewClient(new WebViewClient() {
			// 转向地址

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			// 开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				ProgressUtils.showProgressDialog(MyCollectDetailActivity.this,
						"正在加载中...");
				
			}

			// 加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ProgressUtils.cancelProgressDialog();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The dialog is also closed on error, so a failed load does not leave it showing.
				ProgressUtils.cancelProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Every override here only defers to the default WebChromeClient behaviour.
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		// Only the first press of the back key is consumed here; key repeats and all other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			// Sends the counter text shown on screen, which tracks mLikeCount, together with
			// mGoodStatus under result code 1001.
			intent.putExtra("likeCount", mTvThumbs.getText().toString());
			intent.putExtra("likeStatus", mGoodStatus);
			setResult(1001,intent);
			finish();
			mWebView.clearCache(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Produces the same result as the back key in onKeyDown, so the caller sees identical data
		// whichever way the user leaves.
		case R.id.iv_title_left:
			Intent intent = new Intent();
			intent.putExtra("likeCount", mTvThumbs.getText().toString());
			intent.putExtra("likeStatus", mGoodStatus);
			setResult(1001,intent);
			finish();
			mWebView.clearCache(true);
			break;
		case R.id.iv_ThumpUp:
		
			// Asks for the opposite of the current state: when liked ("1") it sends agree "0" to
			// remove the like, and otherwise it sends "1".
			if (mGoodStatus.equalsIgnoreCase("1")) {
				thumbsStatus = "0";
			}else {
				thumbsStatus = "1";
			}
		
			Toast.makeText(this, "点赞", Toast.LENGTH_SHORT).show();
			List<HttpParameter> params = new ArrayList<HttpParameter>();
			// The request carries the logged-in user, the article id from the knowledgeId extra,
			// and the requested like state.
			params.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
			params.add(new HttpParameter("articleId", mKnowledgeId));
			params.add(new HttpParameter("agree", thumbsStatus));
			

					// HttpUtil is initialised right before each request, as in the favorite
					// branch; the JSON reply then arrives in onSuccess, and an error arrives in
					// onFailure.
					HttpUtil.init("YOUR_SIGN_KEY");
					HttpUtil.request(MyCollectDetailActivity.this,
							ConfigString.THUMBS, params,
							new HttpRequestCallBack() {
								@Override
								public void onSuccess(String responseDataJson) {
									Log.i("--TAG", responseDataJson);
									try {
										JSONObject obj = new JSONObject(responseDataJson);

										// The success field is read as a string and compared with
										// "true" ignoring case; if the field is missing, a
										// JSONException is thrown and nothing on screen changes.
										boolean success = obj.getString("success").equalsIgnoreCase(
												"true");
										if (success) {
											// On a confirmed toggle, the local state, the icon and
											// the counter flip together, so a liked article with
											// count "5" becomes unliked with "4".
											if (mGoodStatus.equalsIgnoreCase("1")) {
												mGoodStatus="0";
												thumbsStatus = "0";
												mLikeCount = String.valueOf(Integer.valueOf(mLikeCount) - 1);
												mTvThumbs.setText(mLikeCount);
												mIvThumbsUp.setImageResource(R.drawable.thumbsdowns);
											} else {
												mGoodStatus="1";
												thumbsStatus = "1";
												mIvThumbsUp.setImageResource(R.drawable.thumbsups);
												mLikeCount = String.valueOf(Integer.valueOf(mLikeCount) + 1);
												mTvThumbs.setText(mLikeCount);
											}
										}else{
											// When the server refuses, the like state stays as it
											// was and only the value for the next request is
											// rebuilt from it.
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

								@Override
								public void onFailure(HttpException exception,
										String message) {
									
									// A failed request leaves the like state untouched;
									// thumbsStatus is recomputed so that the next tap again sends
									// the opposite of mGoodStatus.
									if (mGoodStatus.equalsIgnoreCase("1")) {
										thumbsStatus = "0";
									}else {
										thumbsStatus = "1";
							
									}
									
								}
							});
			
			break;
			

		case R.id.iv_Collect:
			Toast.makeText(this, "收藏", Toast.LENGTH_SHORT).show();
			// Uses the same toggle rule as the like button, applied to mFavoriteStatus.
			if (mFavoriteStatus.equalsIgnoreCase("1")) {
				saveStatus = "0";
			}else{
				saveStatus = "1";
			}
			
			List<HttpParameter> saveParams = new ArrayList<HttpParameter>();
			
			saveParams.add(new HttpParameter("userId",MyApplication.getLoginUserId()));
			saveParams.add(new HttpParameter("articleId", mKnowledgeId));
			saveParams.add(new HttpParameter("agree",  saveStatus));
			
			HttpUtil.init("YOUR_SIGN_KEY");
			// Calls the ConfigString.SAVA endpoint with the same three parameter names as the like
			// request, where agree carries the wanted favorite state.
			HttpUtil.request(MyCollectDetailActivity.this, ConfigString.SAVA,
					saveParams, new HttpRequestCallBack() {
						
						@Override
						public void onSuccess(String responseDataJson) {
							Log.i("--TAG", responseDataJson);
							try {
								JSONObject obj = new JSONObject(responseDataJson);

								boolean success = obj.getString("success").equalsIgnoreCase("true");
								if (success) {
									// A confirmed change flips mFavoriteStatus, the icon and the
									// counter together, so a favorited article with count "3"
									// becomes unfavorited with "2".
									if (mFavoriteStatus.equalsIgnoreCase("1")) {
										mFavoriteStatus="0";
										saveStatus = "0";
										mIvCollect.setImageResource(R.drawable.savedown);
										mFavoriteCount = String.valueOf(Integer.valueOf(mFavoriteCount) - 1);
										mTvCollect.setText(mFavoriteCount);
									} else {
										mFavoriteStatus="1";
										saveStatus = "1";
										mIvCollect.setImageResource(R.drawable.saveup);
										mFavoriteCount = String.valueOf(Integer.valueOf(mFavoriteCount) + 1);
										mTvCollect.setText(mFavoriteCount);
									}
								}else{
									// Refusal and failure both leave mFavoriteStatus unchanged and
									// only reset the value for the next request.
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
						public void onFailure(HttpException exception,
								String message) {
							if (mFavoriteStatus.equalsIgnoreCase("1")) {
								saveStatus = "0";
							}else {
								saveStatus = "1";
								}
							
						}
						
					});
		
			break;
			
		case R.id.iv_shared:
			// This branch only shows a toast and does not call showShare.
			Toast.makeText(this, "分享", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds a one-key share panel for url with imgUrl as its image and the app name as the site
	 * name, then shows it over this activity; ShareSDK is initialised again on every call.
	 */
	public void showShare(String url ,String imgUrl) {
		 ShareSDK.initSDK(this);
		 OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		 oks.disableSSOWhenAuthorize(); 
		 oks.setTitle("mosaic康复");
		 oks.setTitleUrl(url);
		 // text是分享文本
		 oks.setText("聚点点分享");
		 oks.setImageUrl(imgUrl);
		 oks.setUrl(url);
		 // site是分享此内容的网站名称
		 oks.setSite(getString(R.string.app_name));
		 oks.setSiteUrl(url);
		 // 启动分享GUI
		 oks.show(this);
		 }

}
