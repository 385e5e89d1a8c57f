package com.velvifen.android.organization.bean;

/**
 * The HOME answer's update notice: update and force are "1" for yes; jumpURL is the download page.
 */
public class UpdateInfoBean {

	private String update;
	private String force;
	private String jumpURL;

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public String getJumpURL() {
		return jumpURL;
	}

	public void setJumpURL(String jumpURL) {
		this.jumpURL = jumpURL;
	}
}
