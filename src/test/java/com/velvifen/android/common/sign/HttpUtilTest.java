package com.velvifen.android.common.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.UploadImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private String body;
	private HttpException failure;

	@Before
	public void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void loginWithTheRightPasswordAnswersTheSession() throws Exception {
		send(ConfigString.LOGIN, UploadImage.encodeUserAndPassword("13800000000", "123456"));
		assertNull("answered before request returned", body);
		TestSupport.waitUntil(() -> body != null);
		JSONObject answer = new JSONObject(body);
		assertEquals("true", answer.getString("success"));
		assertEquals("1", answer.getString("msg"));
		assertEquals("1001", answer.getString("userId"));
		assertEquals("1", answer.getString("bundling"));
		assertEquals(16, answer.getString("lock").length());
		assertFalse(answer.getString("token").isEmpty());
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() throws Exception {
		send(ConfigString.LOGIN, UploadImage.encodeUserAndPassword("13800000000", "654321"));
		TestSupport.waitUntil(() -> body != null);
		JSONObject answer = new JSONObject(body);
		assertEquals("0", answer.getString("msg"));
		assertFalse(answer.has("token"));
	}

	@Test
	public void anUnreachableAddressReachesOnFailure() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int closedPort = socket.getLocalPort();
		socket.close();
		send("http://127.0.0.1:" + closedPort + "/service-organization/organization?c=o03", "x");
		TestSupport.waitUntil(() -> failure != null);
		assertNull(body);
		assertNotNull(failure.getMessage());
	}

	private void send(String url, String userInfo) {
		HttpUtil.init("YOUR_HTTP_SIGN_KEY");
		HttpUtil.request(RuntimeEnvironment.getApplication(), url,
				Collections.singletonList(new HttpParameter("userInfo", userInfo)), new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						body = responseDataJson;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						failure = error;
					}
				});
	}
}
