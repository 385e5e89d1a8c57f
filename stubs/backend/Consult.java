/*
 * Stand-in for the backend's consultation endpoints (通知, 在线咨询), part of BackendServer. Its data
 * comes from seed-consult.json beside it: "notices", the doctors' notices, and "advisories", the
 * consultations of families (seed patients) with doctors, ordered by their latest talk, oldest first.
 * A doctor and a family have one conversation: the talk of all their consultations in turn.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Consult {

	private final JSONObject data;

	private Consult(JSONObject data) {
		this.data = data;
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-consult.json");
		Consult consult = new Consult(server.data);
		server.endpoints.put("o30", consult::notices);
		server.endpoints.put("o25", consult::readNotice);
		server.endpoints.put("o17", consult::advisories);
		server.endpoints.put("o31", consult::readAdvisory);
		server.endpoints.put("o26", consult::talk);
		server.endpoints.put("o27", consult::reply);
		server.endpoints.put("o29", consult::end);
		server.endpoints.put("c13", consult::history);
	}

	/** MYMESSAGE (o30): the notices of the doctor userId, newest first, a page at a time. */
	private JSONObject notices(Map<String, String> params) throws JSONException {
		JSONArray all = data.getJSONArray("notices");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject notice = all.getJSONObject(i);
			if (notice.getString("userId").equals(params.get("userId"))) {
				JSONObject family = patient(notice.getString("familyUserId"));
				list.put(BackendServer.copy(notice, "messageId", "messageType", "message", "date", "read")
						.put("familyUserName", family.getString("name")).put("icon", family.getString("icon")));
			}
		}
		return new JSONObject().put("list", BackendServer.page(list, params));
	}

	/** SUBMITMYMESSAGE (o25): marks the notice messageId of the doctor userId read. */
	private JSONObject readNotice(Map<String, String> params) throws JSONException {
		JSONObject notice = BackendServer.find(data.getJSONArray("notices"), "messageId", params.get("messageId"));
		if (notice == null || !notice.getString("userId").equals(params.get("userId"))) {
			return new JSONObject().put("success", "false");
		}
		notice.put("read", "1");
		return new JSONObject().put("success", "true");
	}

	/**
	 * ADVISORYLIST (o17): the consultations of the doctor userId, the latest talk first, each with
	 * that talk, a page at a time.
	 */
	private JSONObject advisories(Map<String, String> params) throws JSONException {
		JSONArray all = data.getJSONArray("advisories");
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject advisory = all.getJSONObject(i);
			if (advisory.getString("doctorId").equals(params.get("userId"))) {
				JSONArray talk = advisory.getJSONArray("talk");
				JSONObject latest = talk.getJSONObject(talk.length() - 1);
				JSONObject family = patient(advisory.getString("familyUserId"));
				list.put(BackendServer.copy(advisory, "templateAnswerId", "familyUserId", "read")
						.put("familyUserName", family.getString("name")).put("icon", family.getString("icon"))
						.put("message", latest.getString("content")).put("date", latest.getString("time")));
			}
		}
		return new JSONObject().put("success", "true").put("list", BackendServer.page(list, params));
	}

	/** ADVISORYLIST_READ (o31): marks the consultation templateAnswerId of the doctor userId read. */
	private JSONObject readAdvisory(Map<String, String> params) throws JSONException {
		advisory(params).put("read", "1");
		return new JSONObject().put("success", "true");
	}

	/**
	 * OTALKEXPERT (o26): the conversation of the doctor userId with familyUserId, a page at a time
	 * from the newest (page 1 is the latest pageSize messages, each page oldest first). A
	 * consultation's first message carries the family's template answers; templateAnswerId is the
	 * latest consultation's.
	 */
	private JSONObject talk(Map<String, String> params) throws JSONException {
		JSONArray all = data.getJSONArray("advisories");
		JSONArray newestFirst = new JSONArray();
		String templateAnswerId = "";
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject advisory = all.getJSONObject(i);
			if (advisory.getString("doctorId").equals(params.get("userId"))
					&& advisory.getString("familyUserId").equals(params.get("familyUserId"))) {
				if (templateAnswerId.isEmpty()) {
					templateAnswerId = advisory.getString("templateAnswerId");
				}
				JSONArray talk = advisory.getJSONArray("talk");
				for (int j = talk.length() - 1; j >= 0; j--) {
					newestFirst.put(message(advisory, j));
				}
			}
		}
		JSONArray page = BackendServer.page(newestFirst, params);
		JSONArray list = new JSONArray();
		for (int i = page.length() - 1; i >= 0; i--) {
			list.put(page.get(i));
		}
		return new JSONObject().put("templateAnswerId", templateAnswerId).put("list", list);
	}

	/** Message j of a consultation's talk as OTALKEXPERT gives it: type "1" from the family, "2" from the doctor. */
	private JSONObject message(JSONObject advisory, int j) throws JSONException {
		JSONArray talk = advisory.getJSONArray("talk");
		JSONObject item = talk.getJSONObject(j);
		boolean family = item.getString("userId").equals(advisory.getString("familyUserId"));
		JSONObject sender = family ? patient(item.getString("userId"))
				: BackendServer.find(data.getJSONArray("doctors"), "userId", item.getString("userId"));
		return BackendServer.copy(item, "userId", "content", "time").put("headIcon", sender.getString("icon"))
				.put("type", family ? "1" : "2").put("first", j == 0 ? "1" : "0")
				.put("last", j == talk.length() - 1 ? "1" : "0").put("answers", j == 0 ? advisory.get("answers") : "");
	}

	/**
	 * SUBMITEXPERT (o27): the doctor userId's reply content at replytime to the consultation
	 * templateAnswerId, which then has the latest talk; refused once the consultation has ended.
	 */
	private JSONObject reply(Map<String, String> params) throws JSONException {
		JSONObject advisory = advisory(params);
		if (advisory.getString("end").equals("1")) {
			return new JSONObject().put("success", "false").put("end", "1");
		}
		advisory.getJSONArray("talk").put(new JSONObject().put("userId", params.get("userId"))
				.put("time", params.get("replytime")).put("content", params.get("content")));
		JSONArray all = data.getJSONArray("advisories");
		for (int i = 0; i < all.length(); i++) {
			if (all.get(i) == advisory) {
				all.remove(i);
				break;
			}
		}
		all.put(advisory);
		return new JSONObject().put("success", "true").put("end", "0");
	}

	/** ENDEXPERT (o29): ends the consultation templateAnswerId; end "1" when it had already ended. */
	private JSONObject end(Map<String, String> params) throws JSONException {
		JSONObject advisory = advisory(params);
		String end = advisory.getString("end");
		advisory.put("end", "1");
		return new JSONObject().put("end", end);
	}

	/** HISTORYADVICE (c13): the consultations of the family userId, newest first, a page at a time. */
	private JSONObject history(Map<String, String> params) throws JSONException {
		JSONArray all = data.getJSONArray("advisories");
		JSONArray list = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject advisory = all.getJSONObject(i);
			if (advisory.getString("familyUserId").equals(params.get("userId"))) {
				JSONObject doctor = BackendServer.find(data.getJSONArray("doctors"), "userId", advisory.getString("doctorId"));
				JSONObject question = advisory.getJSONArray("talk").getJSONObject(0);
				list.put(new JSONObject().put("doctorId", doctor.getString("userId")).put("doctorName", doctor.getString("name"))
						.put("icon", doctor.getString("icon")).put("content", question.getString("content"))
						.put("data", question.getString("time")));
			}
		}
		return new JSONObject().put("list", BackendServer.page(list, params));
	}

	/** The consultation templateAnswerId of the doctor userId. */
	private JSONObject advisory(Map<String, String> params) throws JSONException {
		JSONObject advisory = BackendServer.find(data.getJSONArray("advisories"), "templateAnswerId",
				params.get("templateAnswerId"));
		if (advisory == null || !advisory.getString("doctorId").equals(params.get("userId"))) {
			throw new JSONException("no consultation " + params.get("templateAnswerId"));
		}
		return advisory;
	}

	private JSONObject patient(String userId) throws JSONException {
		return BackendServer.find(data.getJSONArray("patients"), "userId", userId);
	}
}
