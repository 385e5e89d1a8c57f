/*
 * Data holder for one doctor who can be invited, with identity and profile text plus the isChoice
 * flag, all strings with plain accessors.
 */
package com.velvifen.android.organization.bean;

/**
 * A doctor who can be invited into a discussion; isChoice is "1" once invited.
 */
public class Invite {

	private String doctorId;
	private String name;
	private String icon;
	private String position;
	private String organization;
	private String speciality;
	private String summary;
	/**
	 * Kept as text and null until set; this class neither checks nor converts it.
	 */
	private String isChoice;

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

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

	public String getIsChoice() {
		return isChoice;
	}

	public void setIsChoice(String isChoice) {
		this.isChoice = isChoice;
	}
}
