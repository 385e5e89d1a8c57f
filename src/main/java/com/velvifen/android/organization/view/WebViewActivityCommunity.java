package com.velvifen.android.organization.view;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A community post (CommUnityFragment1): its title, author, time, text, pictures and comment count,
 * all from the extras of its list row.
 */
public class WebViewActivityCommunity extends WebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StringBuilder html = new StringBuilder("<h3>").append(text("title")).append("</h3><p>")
				.append(text("nick")).append("　").append(text("time")).append("</p><p>")
				.append(text("content")).append("</p>");
		// "image" holds the picture addresses joined with commas, or nothing.
		for (String image : getIntent().getStringExtra("image").split(",")) {
			if (image.length() > 0) {
				html.append("<img width=\"100%\" src=\"").append(TextUtils.htmlEncode(image)).append("\"/>");
			}
		}
		html.append("<p>评论 ").append(text("contentcount")).append("</p>");
		open("康复社区").loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
	}

	private String text(String extra) {
		return TextUtils.htmlEncode(getIntent().getStringExtra(extra)).replace("\n", "<br/>");
	}
}
