/*
 * Data holder for one chat message: its text fields, an int type and an optional AnswerBean of
 * template answers.
 */
package com.velvifen.android.organization.bean;

/**
 * One message of the consultation talk; type picks the row layout and awBean is null when the
 * message carries no template answers.
 */
public class ChatMsgBean {

	private String content;
	private String time;
	private String headIcon;
	private String first;
	private String userId;
	private String last;
	/**
	 * type is 0 until set.
	 */
	private int type;
	/**
	 * Held by reference, so changing the AnswerBean returned by getAwBean also changes what this
	 * message carries.
	 */
	private AnswerBean awBean;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public AnswerBean getAwBean() {
		return awBean;
	}

	public void setAwBean(AnswerBean awBean) {
		this.awBean = awBean;
	}
}
