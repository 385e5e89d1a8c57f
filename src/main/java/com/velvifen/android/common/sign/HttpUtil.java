/*
 * Builds each request's body as a URL-encoded form of the non-null parameters, adds an MD5 sign
 * computed over that form plus the static key, and posts it with xUtils. The text result or the
 * failure goes on to the caller's callback. The key is held in one static field that init
 * overwrites, so a request is signed with whatever key the latest init set, and callers here call
 * init just before request.
 */
package com.velvifen.android.common.sign;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Sends the app's requests: a form POST of the parameters, signed with the key given to init
 * (an MD5 "sign" parameter), whose answer reaches the callback on the main thread.
 */
public class HttpUtil {

	/**
	 * Fifteen seconds in milliseconds, passed to HttpUtils as its timeout.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Shared by every request; each init call replaces it.
	 */
	private static String sKey = "";

	public static void init(String key) {
		sKey = key;
	}

	public static void request(Context context, String url, List<HttpParameter> parameters,
			final HttpRequestCallBack callBack) {
		StringBuilder form = new StringBuilder();
		try {
			for (HttpParameter parameter : parameters) {
				// A null value drops the whole pair, name included, so it also takes no part in
				// the sign.
				if (parameter.getValue() != null) {
					form.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(parameter.getValue(), "UTF-8")).append('&');
				}
			}
			// The sign covers the form exactly as built, trailing '&' included, followed by the
			// key. With a=1 and key k, it hashes "a=1&k" and sends "a=1&sign=<hash>". With no
			// non-null parameters, only the key is hashed and the body is just the sign.
			form.append("sign=").append(md5(form + sKey));
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			// UTF-8 and MD5 are standard on the platform, so these checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
		// A new HttpUtils is made per call, and its callbacks only unwrap the result string for
		// the caller.
		new HttpUtils(TIMEOUT).post(url, form.toString(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				callBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// Signum 1 reads the 16 bytes as an unsigned number, and %032x pads with leading zeros, so
		// the hex always has 32 characters; a digest starting 0x0a keeps its leading "0a".
		return String.format("%032x", new BigInteger(1, digest));
	}
}
