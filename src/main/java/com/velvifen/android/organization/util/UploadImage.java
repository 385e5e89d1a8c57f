/*
 * Turns bitmaps into Base64 JPEG text, wraps repeatedly Base64-encoded login values in JSON, and
 * runs image fetches and redirect lookups on new threads. Network results reach the caller only as
 * Messages posted to the given Handler: what 1 for success and, for redirects, 2 for failure.
 */
package com.velvifen.android.organization.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImage {

	public UploadImage(){
		
	}
	
	// 压缩并转换文件为string
		public static String Bitmap2StrByBase64(Bitmap bit) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 40 on the 0–100 scale, so the output is smaller but lossy.
			bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);// 参数100表示不压缩
			byte[] bytes = bos.toByteArray();
			// DEFAULT inserts line breaks, so large images give multi-line text.
			return Base64.encodeToString(bytes, Base64.DEFAULT);
		}

		// base64转换
		private static String stringToBase64(String argu) {
			// If encoding fails, the input comes back unchanged.
			try {
				argu = Base64.encodeToString(argu.getBytes("utf-8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return argu;
		}

		// 登錄加密
		public static String encodeUserAndPassword(String usrName, String password) {
			String str1 = usrName + "*";
			String str3 = stringToBase64(str1);
			String str2 = str3+str3+str3+str3+str3;
			String str4 = stringToBase64(str2);
			str1 = stringToBase64(str4);
			// The password plus "*" is repeated seven times, then encoded three times in all.
			str2 = password + "*";
			str3 =str2+str2+str2+str2+str2+str2+str2;
			str4 = stringToBase64(str3);
			str2 = stringToBase64(str4);
			str1 = stringToBase64(str1);
			str2 = stringToBase64(str2);

			JSONObject json = new JSONObject();

			try {
				json.put("str1", str1);
				json.put("str2", str2);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The JSON text itself is encoded twice more before it is returned.
			String jsonValue = json.toString();
			String encodeValue = stringToBase64(jsonValue);
			encodeValue = stringToBase64(encodeValue);

			return encodeValue;
		}

		// 登錄加密
		public static String encodePassword(String password) {
			
			
			// Same steps as the password half of encodeUserAndPassword, so str2 matches for a
			// given password.
			String str2 =password + "*";
			String str3 =str2+str2+str2+str2+str2+str2+str2;
			String str4 = stringToBase64(str3);
			str2 = stringToBase64(str4);
			str2 = stringToBase64(str2);

			JSONObject json = new JSONObject();

			try {

				json.put("str2", str2);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			String jsonValue = json.toString();
			String encodeValue = stringToBase64(jsonValue);
			encodeValue = stringToBase64(encodeValue);

			return encodeValue;
		}

	// 从服务器取图片
	public static void getUrlBitmap(final String url, final Handler mHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL urls;
				try {
					urls = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) urls
							.openConnection();
					Bitmap bitmap = BitmapFactory.decodeStream(conn
							.getInputStream());
					// A failed decode or an IOException posts nothing, so the caller gets no
					// message.
					if (bitmap != null) {
						mHandler.sendMessage(mHandler.obtainMessage(1, bitmap));
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 重定向请求，获取真实链接
	public static String redirectPath(final String urlString, final Handler mHandler)
			throws MalformedURLException {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String realURL = null;
				URL url = null;
				HttpURLConnection conn = null;
				// 新创建一个URL对象
				try {
					url = new URL(urlString);
					// 创建一个Http连接
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(30000);// 30秒
					conn.setReadTimeout(30000);
					// 默认情况下是 true
					conn.setInstanceFollowRedirects(true);
					// Sending the request here makes the connection follow redirects, so getURL
					// below gives the final location.
					conn.getResponseCode();

					realURL = conn.getURL().getPath();

					mHandler.sendMessage(mHandler.obtainMessage(1, realURL));
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("--TAG--", e.toString());
					// realURL is still null here, since every IOException comes before it is set.
					mHandler.sendMessage(mHandler.obtainMessage(2, realURL));

				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();

		// Returns the input at once; the resolved path arrives later through the Handler.
		return urlString;
	}
}
