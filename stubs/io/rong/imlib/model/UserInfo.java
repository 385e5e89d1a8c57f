/*
 * Stand-in for RongCloud IM's UserInfo (io.rong.imlib.model; the SDK is not served): a user's name
 * as the IM kit shows it (the stand-in's views show no portraits, so the portrait is not kept).
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	private final String userId;
	private final String name;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}
}
