/*
 * Data holder for one readable patient record and the base class of XieTong, which adds nothing.
 * RetrivalMedicalRecordAdapter reads its name, sex, age and icon.
 */
package com.velvifen.android.organization.bean;

/**
 * One patient whose medical record the doctor may read; sex is "1" (男) or "2" (女).
 */
public class MedicalRecord {

	private String userId;
	private String name;
	/**
	 * Stored as the raw code; the adapter turns it into 男 or 女.
	 */
	private String sex;
	private String age;
	private String icon;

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
}
