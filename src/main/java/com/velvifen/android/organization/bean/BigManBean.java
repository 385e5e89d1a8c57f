/*
 * Plain data holder for one expert: descriptive text fields and three counts kept as ints, each
 * reached through its own accessor without checks or conversion.
 */
package com.velvifen.android.organization.bean;

/**
 * One expert of the expert list. The three counts arrive as text and are kept as ints.
 */
public class BigManBean {

	/**
	 * The text fields stay null until set, so code that displays them must allow for null.
	 */
	private String name;
	private String icon;
	private String position;
	private String organization;
	private String speciality;
	private String summary;
	private String recommended;
	private String doctorId;
	/**
	 * The counts default to 0 when never set, so an expert without data reads as zero rather than
	 * missing.
	 */
	private int consultCount;
	private int appraiseCount;
	private int articleCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getRecommended() {
		return recommended;
	}

	public void setRecommended(String recommended) {
		this.recommended = recommended;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public int getConsultCount() {
		return consultCount;
	}

	public void setConsultCount(int consultCount) {
		this.consultCount = consultCount;
	}

	public int getAppraiseCount() {
		return appraiseCount;
	}

	public void setAppraiseCount(int appraiseCount) {
		this.appraiseCount = appraiseCount;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}
}
