/*
 * Stand-in for RongCloud IM's MessageContent (io.rong.imlib.model; the SDK is not served): what a
 * message carries; the kinds are in io.rong.message.
 */
package io.rong.imlib.model;

public abstract class MessageContent {
}
