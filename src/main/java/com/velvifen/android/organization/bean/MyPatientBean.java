/*
 * Data holder for one row of the doctor's patient list. It has the same first five fields as
 * MedicalRecord but does not extend it, so it cannot be given to RetrivalMedicalRecordAdapter.
 */
package com.velvifen.android.organization.bean;

/**
 * One patient of the doctor's list; sex is "1" (男) or "2" (女), time is the visit date.
 */
public class MyPatientBean {

	private String userId;
	private String name;
	/**
	 * sex is the raw code, not the displayed word.
	 */
	private String sex;
	private String age;
	private String icon;
	/**
	 * time and content are stored as received text, with no parsing.
	 */
	private String time;
	private String content;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
