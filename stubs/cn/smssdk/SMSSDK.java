/*
 * Stand-in for SMSSDK (the SMS verification service is not served): it issues a random code per
 * phone, "sends" it to the device log (tag SMSSDK) as the phone would receive it, and checks the
 * code submitted for that phone.
 * Events go to the registered handlers: EVENT_GET_VERIFICATION_CODE (2) and
 * EVENT_SUBMIT_VERIFICATION_CODE (3), with RESULT_COMPLETE (-1) or RESULT_ERROR (0), whose data is
 * a Throwable whose message is JSON {"status", "detail"}.
 */
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSSDK {

	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>();

	/** Nothing to set up: the codes are kept in this process. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		HANDLERS.remove(handler);
	}

	public static synchronized void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", new SecureRandom().nextInt(10000));
		CODES.put(country + phone, code);
		Log.i("SMSSDK", "+" + country + " " + phone + "【短信】验证码：" + code);
		tell(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static synchronized void submitVerificationCode(String country, String phone, String code) {
		if (code.equals(CODES.get(country + phone))) {
			CODES.remove(country + phone);
			tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			tell(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
					new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	private static void tell(int event, int result, Object data) {
		for (EventHandler handler : HANDLERS) {
			handler.afterEvent(event, result, data);
		}
	}
}
