/*
 * Plain holder of a doctor's details for a personal page: consulting, name, tab, hospital, good,
 * introduction, appraise, article and icon. All nine fields are strings with plain accessors and
 * no parsing. Each starts as null, so a view that binds a field never set receives null.
 */
package com.velvifen.android.organization.bean;

public class MineBean {
	private String consulting;  
	private String name;  
	private String tab;  
	private String hospital;
	private String good;  
	private String introduction;  
	private String appraise;  
	private String article;  
	private String icon;  

	public String getArticle() {
		return article;
	}
	public void setArticle(String article) {
		this.article = article;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTab() {
		return tab;
	}
	public void setTab(String tab) {
		this.tab = tab;
	}
	public String getGood() {
		return good;
	}
	public void setGood(String good) {
		this.good = good;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getAppraise() {
		return appraise;
	}
	public void setAppraise(String appraise) {
		this.appraise = appraise;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

}
