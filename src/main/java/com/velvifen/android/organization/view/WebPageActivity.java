package com.velvifen.android.organization.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvifen.android.organization.R;
import com.velvifen.android.organization.util.AgentApp;

/**
 * The web screens' shared frame: a title bar whose back finishes, over a WebView.
 */
public abstract class WebPageActivity extends Activity {

	/**
	 * Shows the frame with the title and returns its WebView, which keeps links inside this screen.
	 */
	protected WebView open(String title) {
		setContentView(R.layout.activity_web_page);
		AgentApp.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(title);
		((ImageView) findViewById(R.id.iv_title_left)).setImageResource(R.drawable.back);
		findViewById(R.id.rl_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv_page);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		return webView;
	}
}
