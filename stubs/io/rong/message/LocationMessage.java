/*
 * Stand-in for RongCloud's LocationMessage (io.rong.message; the SDK is not served): a location
 * message. The app only tells it apart from other contents; the in-memory IM sends none.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
