/*
 * Holds one doctor's profile for display: picture, name, title, hospital and department, consult
 * and review counts, speciality and summary. Fields are set and read through plain accessors with
 * no checks. Because it implements Serializable, an instance can be written and read whole by Java
 * serialization.
 */
package com.velvifen.android.organization.bean;

import java.io.Serializable;

public class AssessBean implements Serializable{

	/**
	 * Declared explicitly, so the stream identifier stays 1 when fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	private String icon;//medium.jpg
	private String name;//医生名字
	private String position;//职务头衔
	/**
	 * Kept as text, unlike the two int counts, so any parsing is left to whoever reads it.
	 */
	private String artcount;
	private String organization;//所属医院+科室
	/**
	 * The int counts default to 0 when never set, so an unset count looks the same as a real zero.
	 */
	private int consultCount;//咨询量
	private int appraiseCount;//评价量
	private String speciality;//擅长领域
	private String summary;//个人简介

	public String getArtcount() {
		return artcount;
	}

	public void setArtcount(String artcount) {
		this.artcount = artcount;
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

}
