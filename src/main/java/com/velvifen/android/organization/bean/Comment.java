/*
 * Holds one family user's review of a doctor: avatar, user name and id, review time, text, review
 * id and two scores. All values are strings with plain accessors and no checks or conversion.
 */
package com.velvifen.android.organization.bean;

public class Comment {
	private String iconhead; //icon
	private String familyUserName;  //familyUserName
	/**
	 * Stored as given, so no date format is enforced and ordering by it compares text.
	 */
	private String appraiseTime;  //appraiseTime
	private String familyUserId;  //familyUserId
	private String content;  //content
	private String doctorAppraiseId;  //doctorAppraiseId
	/**
	 * Both scores are strings, so comparing or averaging them needs the caller to parse them
	 * first.
	 */
	private String score2;  //score2
	private String score1;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getIconhead() {
		return iconhead;
	}
	public void setIconhead(String iconhead) {
		this.iconhead = iconhead;
	}
	public String getAppraiseTime() {
		return appraiseTime;
	}
	public void setAppraiseTime(String appraiseTime) {
		this.appraiseTime = appraiseTime;
	}
	public String getFamilyUserName() {
		return familyUserName;
	}
	public void setFamilyUserName(String familyUserName) {
		this.familyUserName = familyUserName;
	}
	public String getFamilyUserId() {
		return familyUserId;
	}
	public void setFamilyUserId(String familyUserId) {
		this.familyUserId = familyUserId;
	}

	public String getDoctorAppraiseId() {
		return doctorAppraiseId;
	}
	public void setDoctorAppraiseId(String doctorAppraiseId) {
		this.doctorAppraiseId = doctorAppraiseId;
	}

	public String getScore2() {
		return score2;
	}
	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public String getScore1() {
		return score1;
	}
	public void setScore1(String score1) {
		this.score1 = score1;
	}

}
