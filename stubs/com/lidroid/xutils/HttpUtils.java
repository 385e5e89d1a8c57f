/*
 * Stand-in for xUtils 2's HttpUtils (the SDK is not served): a small working HTTP client. Each call
 * runs on its own thread and reports to its RequestCallBack on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Every call starts its own new thread rather than going through a shared pool, and neither post
 * nor download returns anything to cancel it with, whereas xUtils's calls hand back an
 * HttpHandler.
 */
public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());

	private final int connTimeout;

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	/** POSTs an application/x-www-form-urlencoded body; the answer's text goes to onSuccess. */
	public void post(final String url, final String form, final RequestCallBack<String> callBack) {
		// post never calls onStart here, while xUtils calls onStart before every request it sends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(checked(conn), body, -1, null);
					success(callBack, body.toString("UTF-8"));
				} catch (IOException e) {
					failure(callBack, e);
				}
			}
		}).start();
	}

	/**
	 * GETs url into the file target. With autoResume an existing part of target is kept and only
	 * the rest is asked for; with autoRename the file takes the name the server gives it, beside
	 * target.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(target);
					long have = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection conn = open(url);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					InputStream in = checked(conn);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						have = 0;
					}
					String disposition = conn.getHeaderField("Content-Disposition");
					if (autoRename && disposition != null && disposition.contains("filename=")) {
						String name = disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "");
						file = new File(file.getParentFile(), new File(name).getName());
					}
					long total = have + conn.getContentLength();
					OutputStream out = new FileOutputStream(file, have > 0);
					copy(in, out, total, callBack);
					out.close();
					success(callBack, file);
				} catch (IOException e) {
					failure(callBack, e);
				}
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connTimeout);
		conn.setReadTimeout(connTimeout);
		return conn;
	}

	private static InputStream checked(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new IOException(code + " " + conn.getResponseMessage() + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private void copy(InputStream in, OutputStream out, final long total,
			final RequestCallBack<?> callBack) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (callBack != null) {
				final long current = done;
				// onLoading is posted once for each buffer read, with no throttling, whereas
				// xUtils limits progress calls to its callback's rate, which defaults to one
				// second.
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current, false);
					}
				});
			}
		}
		in.close();
	}

	private <T> void success(final RequestCallBack<T> callBack, final T result) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, final IOException e) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(new HttpException(e.toString(), e), e.getMessage());
			}
		});
	}
}
