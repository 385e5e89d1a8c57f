/*
 * Registers through the registration screen against the test backend and checks the toast and
 * whether the screen closes. The register helper fills the phone, password and confirmation, taps
 * submit and waits for a toast. The success test then signs in over HttpUtil with the same
 * credentials to show that the account now exists.
 */
package com.velvifen.android.organization.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.lidroid.xutils.exception.HttpException;
import com.velvifen.android.common.sign.HttpParameter;
import com.velvifen.android.common.sign.HttpRequestCallBack;
import com.velvifen.android.common.sign.HttpUtil;
import com.velvifen.android.organization.R;
import com.velvifen.android.organization.TestSupport;
import com.velvifen.android.organization.util.ConfigString;
import com.velvifen.android.organization.util.UploadImage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void startBackend() {
		// Starts the backend before every test, since each one submits to it.
		TestSupport.startBackend();
	}

	@Test
	public void aNewPhoneRegistersAndThenSignsIn() throws Exception {
		RegisterActivity activity = register("13912345678", "abc123");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// A one-element array lets the anonymous callback hand its answer to the test's wait.
		final String[] answer = new String[1];
		HttpUtil.request(activity, ConfigString.LOGIN, Collections.singletonList(new HttpParameter("userInfo",
				UploadImage.encodeUserAndPassword("13912345678", "abc123"))), new HttpRequestCallBack() {
					@Override
					public void onSuccess(String responseDataJson) {
						answer[0] = responseDataJson;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure stores an empty JSON object so the wait still ends; the msg
						// lookup then throws and fails the test.
						answer[0] = "{}";
					}
				});
		TestSupport.waitUntil(() -> answer[0] != null);
		// A msg of "1" is what the login answer must carry when the new account signs in.
		assertEquals("1", new JSONObject(answer[0]).getString("msg"));
	}

	@Test
	public void aRegisteredPhoneIsRefused() {
		RegisterActivity activity = register("13800000000", "654321");
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
		// A refused registration leaves the screen open.
		assertFalse(activity.isFinishing());
	}

	private RegisterActivity register(String phone, String password) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phoneNum)).setText(phone);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		((EditText) activity.findViewById(R.id.et_ConfirmPassword)).setText(password);
		activity.findViewById(R.id.btn_submint).performClick();
		// Both outcomes end in a toast, so the first toast marks the answered request, and callers
		// read it afterwards.
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return activity;
	}
}
