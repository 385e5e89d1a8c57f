/*
 * Stand-in for RongCloud's RichContentMessage (io.rong.message; the SDK is not served): a rich-
 * content (article) message. The app only tells it apart from other contents; the in-memory IM
 * sends none.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
}
