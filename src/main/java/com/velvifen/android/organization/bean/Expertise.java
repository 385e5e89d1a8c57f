package com.velvifen.android.organization.bean;

/**
 * One speciality the doctor can tick; ischeck is "1" when ticked.
 */
public class Expertise {

	private String expertise;
	private String ischeck;

	public String getExpertise() {
		return expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}
}
