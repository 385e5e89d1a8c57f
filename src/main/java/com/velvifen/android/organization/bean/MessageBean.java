/*
 * Data holder for one inbox message, with every field kept as a string.
 */
package com.velvifen.android.organization.bean;

/**
 * One message of the doctor's inbox; read is "0" while unread.
 */
public class MessageBean {

	private String messageId;
	private String familyUserName;
	private String icon;
	private String message;
	/**
	 * The date is stored as received text, with no parsing or formatting here.
	 */
	private String date;
	/**
	 * read is text, not a boolean, and is null until set.
	 */
	private String read;
	private String messageType;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFamilyUserName() {
		return familyUserName;
	}

	public void setFamilyUserName(String familyUserName) {
		this.familyUserName = familyUserName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
}
