/*
 * Stand-in for RongCloud IM's Message (io.rong.imlib.model; the SDK is not served): a message stored
 * in a conversation of the in-memory IM, with its sender.
 */
package io.rong.imlib.model;

public class Message {

	/** FAILED: sent while no user was connected, so the IM did not take it. */
	public enum SentStatus {
		SENT, FAILED
	}

	private final int messageId;
	private final String senderUserId;
	private final MessageContent content;
	private final SentStatus sentStatus;

	public Message(int messageId, String senderUserId, MessageContent content, SentStatus sentStatus) {
		this.messageId = messageId;
		this.senderUserId = senderUserId;
		this.content = content;
		this.sentStatus = sentStatus;
	}

	public int getMessageId() {
		return messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	/** The content's kind, e.g. "RC:TextMessage". */
	public String getObjectName() {
		return "RC:" + content.getClass().getSimpleName();
	}
}
