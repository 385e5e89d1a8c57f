package com.velvifen.android.common.sign;

/**
 * One form parameter of a request; the value may be null, and is then not sent.
 */
public class HttpParameter {

	private final String name;
	private final String value;

	public HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
