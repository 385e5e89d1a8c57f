/*
 * Holds a flag's name and image URI. The fields are public as well as having accessors, so both
 * routes read and write the same value.
 */
package com.velvifen.android.organization.bean;

public class RecordFlag {
	public String flagName;
	public String flagImageUri;
	public String getFlagImageUri() {
		return flagImageUri;
	}

	public void setFlagImageUri(String flagImageUri) {
		this.flagImageUri = flagImageUri;
	}

	public String getFlagName() {
		return flagName;
	}

	public void setFlagName(String flagName) {
		this.flagName = flagName;
	}

}
