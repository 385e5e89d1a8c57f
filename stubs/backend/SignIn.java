/*
 * The stand-in backend's sign-in area beyond LOGIN and REGISTER: resetting a password.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SignIn {

	private SignIn() {
	}

	static void register(BackendServer server) throws JSONException {
		server.endpoints.put("o06", params -> forgetPassword(server, params));
	}

	/**
	 * FORGET_PASSWORD (o06): userInfo as for LOGIN; the doctor of that phone gets the new password.
	 * An unknown phone is refused (msg "0", and no lock, which the app reads first, so it keeps its own).
	 */
	private static JSONObject forgetPassword(BackendServer server, Map<String, String> params) throws JSONException {
		JSONObject userInfo = new JSONObject(BackendServer.decode(params.get("userInfo"), 2));
		String phone = BackendServer.withoutStar(BackendServer.decode(
				BackendServer.firstOf(BackendServer.decode(userInfo.getString("str1"), 3), 5), 1));
		String password = BackendServer.withoutStar(
				BackendServer.firstOf(BackendServer.decode(userInfo.getString("str2"), 3), 7));
		JSONObject doctor = BackendServer.find(server.data.getJSONArray("doctors"), "phone", phone);
		if (doctor == null) {
			return new JSONObject().put("success", "true").put("msg", "0");
		}
		doctor.put("password", password);
		return new JSONObject().put("lock", doctor.getString("lock")).put("success", "true").put("msg", "1");
	}
}
