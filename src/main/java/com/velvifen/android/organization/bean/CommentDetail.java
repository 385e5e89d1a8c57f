/*
 * Data holder for one evaluation's detail view, covering the family user's name, sex and age,
 * jgmc, two scores, an icon address and the text, all kept as strings.
 */
package com.velvifen.android.organization.bean;

/**
 * One evaluation as the detail screen shows it; the scores are numeric text.
 */
public class CommentDetail {

	private String familyUserName;
	/**
	 * sex and age are stored as received, with no mapping to displayed words here.
	 */
	private String sex;
	private String age;
	private String jgmc;
	/**
	 * The scores are stored as text without checks; any conversion to a number is left to the
	 * caller.
	 */
	private String score1;
	private String score2;
	private String icon;
	private String content;

	public String getFamilyUserName() {
		return familyUserName;
	}

	public void setFamilyUserName(String familyUserName) {
		this.familyUserName = familyUserName;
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

	public String getJgmc() {
		return jgmc;
	}

	public void setJgmc(String jgmc) {
		this.jgmc = jgmc;
	}

	public String getScore1() {
		return score1;
	}

	public void setScore1(String score1) {
		this.score1 = score1;
	}

	public String getScore2() {
		return score2;
	}

	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
