package com.velvifen.android.organization.bean;

/**
 * One past consultation. red (a red point on the row) stays false: the answer carries no flag for it.
 */
public class HistoryAdvisoryBean {

	private String doctorId;
	private String doctorName;
	private String content;
	private String data;
	private String icon;
	private boolean red;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isRed() {
		return red;
	}
}
