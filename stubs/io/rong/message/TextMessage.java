/*
 * Stand-in for RongCloud's TextMessage (io.rong.message; the SDK is not served): a text typed into a
 * conversation.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private final String content;

	public TextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
