/*
 * Stand-in for RongCloud's PublicServiceMultiRichContentMessage (io.rong.message; the SDK is not
 * served): a public service's multi-article message. The app only tells it apart from other
 * contents; the in-memory IM sends none.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class PublicServiceMultiRichContentMessage extends MessageContent {
}
