/*
 * Plain holder of five answer strings, each with its own getter and setter; nothing ties them
 * together or checks their values.
 */
package com.velvifen.android.organization.bean;

/**
 * The five template answers a1..a5 attached to a chat message.
 */
public class AnswerBean {

	/**
	 * All five stay null until set.
	 */
	private String a1;
	private String a2;
	private String a3;
	private String a4;
	private String a5;

	public String getA1() {
		return a1;
	}

	public void setA1(String a1) {
		this.a1 = a1;
	}

	public String getA2() {
		return a2;
	}

	public void setA2(String a2) {
		this.a2 = a2;
	}

	public String getA3() {
		return a3;
	}

	public void setA3(String a3) {
		this.a3 = a3;
	}

	public String getA4() {
		return a4;
	}

	public void setA4(String a4) {
		this.a4 = a4;
	}

	public String getA5() {
		return a5;
	}

	public void setA5(String a5) {
		this.a5 = a5;
	}
}
