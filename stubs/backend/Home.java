/*
 * Stand-in backend, the home tab's part: the seed's extra doctors (one not yet bound to an
 * organization, two whose app is out of date), BINDING (o15) against the organizations' accounts,
 * and the red points (showPointInfo) from the notices and consultations it holds.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Home {

	private Home() {
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-home.json");
		JSONArray more = server.data.getJSONArray("homeDoctors");
		for (int i = 0; i < more.length(); i++) {
			server.data.getJSONArray("doctors").put(more.get(i));
		}
		server.endpoints.put("o15", params -> binding(server, params));
	}

	/**
	 * BINDING (o15): an organization's account (mobel, password) binds the doctor userId; other
	 * credentials are refused with a notice.
	 */
	private static JSONObject binding(BackendServer server, Map<String, String> params) throws JSONException {
		JSONObject doctor = server.doctor(params);
		JSONObject account = BackendServer.find(server.data.getJSONArray("organizationAccounts"), "mobel", params.get("mobel"));
		JSONObject answer = new JSONObject().put("success", "true");
		if (account == null || !account.getString("password").equals(params.get("password"))) {
			return answer.put("bundling", "0")
					.put("bundlingInfo", new JSONObject().put("ok", "0").put("notice", "机构账号或密码错误"));
		}
		doctor.put("bundling", "1").put("hospital", account.getString("hospital"));
		return answer.put("bundling", "1").put("lock", doctor.getString("lock"));
	}

	/**
	 * The red points of the doctor userId (null for anyone else): "message" the unread notices,
	 * "expertConsult" the unread consultations, each a count or "H" (hidden) when there are none.
	 */
	static JSONObject points(JSONObject data, String userId) throws JSONException {
		if (userId == null || BackendServer.find(data.getJSONArray("doctors"), "userId", userId) == null) {
			return null;
		}
		return new JSONObject().put("message", unread(data.getJSONArray("notices"), "userId", userId))
				.put("expertConsult", unread(data.getJSONArray("advisories"), "doctorId", userId));
	}

	private static String unread(JSONArray items, String doctorKey, String userId) throws JSONException {
		int count = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString(doctorKey).equals(userId) && item.getString("read").equals("0")) {
				count++;
			}
		}
		return count == 0 ? "H" : String.valueOf(count);
	}
}
