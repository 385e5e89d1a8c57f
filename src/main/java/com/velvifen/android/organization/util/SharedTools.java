package com.velvifen.android.organization.util;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class SharedTools {

	/**
	 * Shares a link with its title, text and preview image through OnekeyShare.
	 */
	public static void showShare(Context context, String url, String imageUrl, String title, String text) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setUrl(url);
		oks.show(context);
	}
}
