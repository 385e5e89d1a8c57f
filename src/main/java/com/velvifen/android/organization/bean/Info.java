package com.velvifen.android.organization.bean;

/**
 * A chat user as the IM's user lookup answers it: id, name and the address of the head image.
 */
public class Info {

	private String userId;
	private String userName;
	private String headUri;

	public Info(String userId, String userName, String headUri) {
		this.userId = userId;
		this.userName = userName;
		this.headUri = headUri;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getHeadUri() {
		return headUri;
	}
}
