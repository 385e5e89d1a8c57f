/*
 * Stand-in for SMSSDK (the SMS verification service is not served): it issues a random code per
 * phone, "sends" it as a toast on this device, and checks the code submitted for that phone.
 * Events go to the registered handlers: EVENT_GET_VERIFICATION_CODE (2) and
 * EVENT_SUBMIT_VERIFICATION_CODE (3), with RESULT_COMPLETE (-1) or RESULT_ERROR (0), whose data is
 * a Throwable whose message is JSON {"status", "detail"}.
 */
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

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
	private static Context sContext;

	public static void initSDK(Context context, String appKey, String appSecret) {
		sContext = context.getApplicationContext();
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		HANDLERS.add(handler);
	}

	public static synchronized void getVerificationCode(String country, String phone) {
		final String code = String.format("%04d", new SecureRandom().nextInt(10000));
		CODES.put(country + phone, code);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(sContext, "【短信】验证码：" + code, Toast.LENGTH_LONG).show();
			}
		});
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
