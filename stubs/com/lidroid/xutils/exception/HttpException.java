/*
 * Stand-in for xUtils 2's HttpException (the SDK is not served): a request or download that failed.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
