/*
 * Part of the stand-in for the app's backend service: the Mine tab's endpoints (profile editing,
 * password change, feedback), with the expertise choices and the feedback kept in seed-mine.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class Mine {

	private final BackendServer server;

	private Mine(BackendServer server) {
		this.server = server;
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-mine.json");
		Mine mine = new Mine(server);
		server.endpoints.put("o22", mine::userInfo);
		server.endpoints.put("o23", mine::changeUserInfo);
		server.endpoints.put("o05", mine::changePassword);
		server.endpoints.put("o07", mine::feedback);
	}

	/** GET_USERINFO (o22): the avatar, the introduction and every expertise, checked when the doctor has it. */
	private JSONObject userInfo(Map<String, String> params) throws JSONException {
		JSONObject doctor = server.doctor(params);
		List<String> good = Arrays.asList(doctor.getString("good").split(", "));
		JSONArray all = server.data.getJSONArray("expertise");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			list.put(new JSONObject().put("expertise", all.getString(i))
					.put("ischeck", good.contains(all.getString(i)) ? "1" : "0"));
		}
		return new JSONObject().put("icon", doctor.getString("icon")).put("list", list)
				.put("summary", doctor.getString("introduction"));
	}

	/**
	 * CHANGE_USERINFO (o23): expertiseNames "[A**B]" becomes good "A, B", summary the introduction,
	 * and icon "[Base64 JPEG]" an uploaded file that the doctor's icon then names.
	 */
	private JSONObject changeUserInfo(Map<String, String> params) throws JSONException {
		JSONObject doctor = server.doctor(params);
		String names = params.get("expertiseNames");
		String icon = params.get("icon");
		String file = "avatar-" + doctor.getString("userId") + "-" + server.uploads.size() + ".jpg";
		server.uploads.put(file, Base64.getMimeDecoder().decode(icon.substring(1, icon.length() - 1)));
		doctor.put("good", names.substring(1, names.length() - 1).replace("**", ", "))
				.put("introduction", params.get("summary")).put("icon", server.base + "/files/" + file);
		return new JSONObject().put("success", "true");
	}

	/** CHANGE_PASSWORD (o05): old/newUserInfo as UploadImage.encodePassword builds them; the old one must match. */
	private JSONObject changePassword(Map<String, String> params) throws JSONException {
		JSONObject doctor = server.doctor(params);
		if (!doctor.getString("password").equals(password(params.get("oldUserInfo")))) {
			return new JSONObject().put("success", false);
		}
		doctor.put("password", password(params.get("newUserInfo")));
		return new JSONObject().put("success", true);
	}

	private static String password(String userInfo) throws JSONException {
		String str2 = new JSONObject(BackendServer.decode(userInfo, 2)).getString("str2");
		return BackendServer.withoutStar(BackendServer.firstOf(BackendServer.decode(str2, 3), 7));
	}

	/** COMMIT_FEEDBACK (o07): keeps the text with its sender. */
	private JSONObject feedback(Map<String, String> params) throws JSONException {
		server.data.getJSONArray("feedback").put(new JSONObject().put("userId", server.doctor(params).getString("userId"))
				.put("content", params.get("content")));
		return new JSONObject().put("success", "true");
	}
}
