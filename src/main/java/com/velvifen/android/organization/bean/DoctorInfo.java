/*
 * Carries one doctor's ranking and profile data: hospital, reviews, positive rate, picture, name,
 * monthly score and rank, article count and introduction. Every field is a String with a plain
 * getter and setter, so counts and ranks arrive unparsed.
 */
package com.velvifen.android.organization.bean;

public class DoctorInfo {
	private String hospital; //所在医院
	private String appraise;  //患者评价
	private String consulting;
	/**
	 * A rate kept as text, so any percentage sign or decimal form is whatever the caller stored.
	 */
	private String good;  //好评率
	private String icon;  //头像
	private String name;  //name
	private String scoreOfThisMonth;  //本月得分
	/**
	 * Ranks are strings, so sorting them as text puts "10" before "9" unless they are parsed to
	 * numbers first.
	 */
	private String sort;  //排名
	private String article;  //科普文章数
	private String sortOfThisMonth;  //本月排名
	private String introduction;  //个人介绍
	private String zc;

	public String getZc() {
		return zc;
	}
	public void setZc(String zc) {
		this.zc = zc;
	}
	public String getArticle() {
		return article;
	}
	public void setArticle(String article) {
		this.article = article;
	}
	public String getSortOfThisMonth() {
		return sortOfThisMonth;
	}
	public void setSortOfThisMonth(String sortOfThisMonth) {
		this.sortOfThisMonth = sortOfThisMonth;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getConsulting() {
		return consulting;
	}
	public void setConsulting(String consulting) {
		this.consulting = consulting;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScoreOfThisMonth() {
		return scoreOfThisMonth;
	}
	public void setScoreOfThisMonth(String scoreOfThisMonth) {
		this.scoreOfThisMonth = scoreOfThisMonth;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
}
