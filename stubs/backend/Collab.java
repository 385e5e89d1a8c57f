/*
 * Stand-in backend, the collaboration part: the discussions doctors start about a patient (who
 * started one, for which patient, of which kind, and who was invited: seed-collab.json's
 * "discussions"), the patients and doctors a doctor may start or widen one with, and the names and
 * icons of chat partners and discussion members (doctors, patients, and the app's public account).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

final class Collab {

	private final BackendServer server;
	private final JSONArray discussions;

	private Collab(BackendServer server) throws JSONException {
		this.server = server;
		discussions = server.data.getJSONArray("discussions");
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-collab.json");
		Collab collab = new Collab(server);
		server.endpoints.put("o37", collab::messageInfo);
		server.endpoints.put("o38", collab::consultation);
		server.endpoints.put("o39", params -> collab.doctors(params, params.get("userId"), true));
		server.endpoints.put("o40", params -> collab.invite(params, params.get("doctorId")));
		server.endpoints.put("o41", collab::currentPatient);
		server.endpoints.put("o42", params -> collab.doctors(params, params.get("doctorId"), false));
		server.endpoints.put("o43", collab::submitDiscussion);
		server.endpoints.put("o44", collab::discussionList);
		server.endpoints.put("o47", collab::isSponsor);
		server.endpoints.put("o48", params -> collab.invite(params, params.get("familyUserId")));
		server.endpoints.put("o49", params -> collab.invite(params, params.get("joinCdatDoctorId")));
		// MINEPATIENT (o50): the doctor's own patients, a page at a time.
		server.endpoints.put("o50", params -> new JSONObject()
				.put("list", patientRows(Patients.patientsOf(server.data, "myPatients", params))));
		server.endpoints.put("o51", params -> new JSONObject().put("list", collab.members(params.get("groupId"))));
		server.endpoints.put("o52", collab::discussionsOf);
	}

	/** GETMESSAGEINFO (o37): name and icon of each of the users "[id,id]" the doctor chats with. */
	private JSONObject messageInfo(Map<String, String> params) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids(params.get("userId"))) {
			JSONObject person = person(id);
			if (person != null) {
				list.put(BackendServer.copy(person, "name", "icon").put("familyId", id));
			}
		}
		return new JSONObject().put("list", list);
	}

	/** CONSULTATION (o38): the patients who asked the doctor userId, once each. */
	private JSONObject consultation(Map<String, String> params) throws JSONException {
		JSONArray consultations = server.data.getJSONArray("advisories");
		JSONArray patients = new JSONArray();
		for (int i = consultations.length() - 1; i >= 0; i--) { // latest talk first
			JSONObject consultation = consultations.getJSONObject(i);
			JSONObject patient = BackendServer.find(server.data.getJSONArray("patients"), "userId",
					consultation.getString("familyUserId"));
			if (consultation.getString("doctorId").equals(params.get("userId"))
					&& BackendServer.find(patients, "userId", patient.getString("userId")) == null) {
				patients.put(patient);
			}
		}
		return new JSONObject().put("list", patientRows(patients));
	}

	private static JSONArray patientRows(JSONArray patients) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < patients.length(); i++) {
			rows.put(BackendServer.copy(patients.getJSONObject(i), "age", "name", "sex", "icon", "userId"));
		}
		return rows;
	}

	/**
	 * MYDOCTOR (o39, a page at a time) and SYSTEMDOCTOR (o42): the bound doctors of my organization
	 * (own) or of the others, but me, with IsChoice "1" for those in the discussion groupId.
	 */
	private JSONObject doctors(Map<String, String> params, String me, boolean own) throws JSONException {
		String hospital = server.doctor(Collections.singletonMap("userId", me)).getString("hospital");
		JSONArray doctors = server.data.getJSONArray("doctors");
		JSONArray list = new JSONArray();
		for (int i = 0; i < doctors.length(); i++) {
			JSONObject doctor = doctors.getJSONObject(i);
			if (!doctor.getString("userId").equals(me) && doctor.getString("bundling").equals("1")
					&& doctor.getString("hospital").equals(hospital) == own) {
				list.put(BackendServer.copy(doctor, "name", "icon").put("doctorId", doctor.getString("userId"))
						.put("IsChoice", isMember(params.get("groupId"), doctor.getString("userId")))
						.put("organization", doctor.getString("hospital")).put("position", doctor.getString("tab"))
						.put("speciality", doctor.getString("good")).put("summary", doctor.getString("introduction")));
			}
		}
		return new JSONObject().put("list", own ? BackendServer.page(list, params) : list);
	}

	/** CURRENTPATIENT (o41): the discussion's patient userId, IsChoice "1" once invited into it. */
	private JSONObject currentPatient(Map<String, String> params) throws JSONException {
		JSONObject patient = BackendServer.find(server.data.getJSONArray("patients"), "userId", params.get("userId"));
		if (patient == null) {
			return new JSONObject();
		}
		return BackendServer.copy(patient, "name", "sex", "age", "icon")
				.put("IsChoice", isMember(params.get("groupId"), params.get("userId")));
	}

	/**
	 * INVITEDOCTOR (o40), INVITEMYPATIENT (o48), ZHENLIAODOCTOR (o49): IsChoice "1" adds id to the
	 * discussion groupId, "0" removes it.
	 */
	private JSONObject invite(Map<String, String> params, String id) throws JSONException {
		JSONObject discussion = BackendServer.find(discussions, "groupId", params.get("groupId"));
		if (discussion == null || person(id) == null) {
			return new JSONObject().put("success", "false");
		}
		JSONArray members = discussion.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.getString(i).equals(id)) {
				members.remove(i);
			}
		}
		if ("1".equals(params.get("IsChoice"))) {
			members.put(id);
		}
		return new JSONObject().put("success", "true");
	}

	/**
	 * SUBMITDISCUSSION (o43): the discussion groupId the doctor started about patient userId, of
	 * discussionGroupType "0" (a consultation patient) or "1" (his own), with the app's public
	 * account in it as the app creates it.
	 */
	private JSONObject submitDiscussion(Map<String, String> params) throws JSONException {
		if (BackendServer.find(discussions, "groupId", params.get("groupId")) != null
				|| BackendServer.find(server.data.getJSONArray("doctors"), "userId", params.get("doctorId")) == null
				|| BackendServer.find(server.data.getJSONArray("patients"), "userId", params.get("userId")) == null) {
			return new JSONObject().put("success", "false");
		}
		discussions.put(new JSONObject().put("groupId", params.get("groupId")).put("doctorId", params.get("doctorId"))
				.put("discussionGroupType", params.get("discussionGroupType")).put("familyUserId", params.get("userId"))
				.put("members", new JSONArray()
						.put(params.get("doctorId")).put(server.data.getJSONObject("app").getString("publicId"))));
		return new JSONObject().put("success", "true");
	}

	/** DISCUSSIONLIST (o44): the patient and kind of the discussion groupId. */
	private JSONObject discussionList(Map<String, String> params) throws JSONException {
		JSONObject discussion = BackendServer.find(discussions, "groupId", params.get("groupId"));
		return discussion == null ? new JSONObject() : BackendServer.copy(discussion, "familyUserId", "discussionGroupType");
	}

	/** ISSPONSOR (o47): isme "1" when userId started the discussion groupId. */
	private JSONObject isSponsor(Map<String, String> params) throws JSONException {
		JSONObject discussion = BackendServer.find(discussions, "groupId", params.get("groupId"));
		return new JSONObject().put("isme",
				discussion != null && discussion.getString("doctorId").equals(params.get("userId")) ? "1" : "0");
	}

	/** GETDISCUSSIONLIST (o52): the members of each known discussion of "[id,id]". */
	private JSONObject discussionsOf(Map<String, String> params) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids(params.get("groupId"))) {
			if (BackendServer.find(discussions, "groupId", id) != null) {
				list.put(new JSONObject().put("groupId", id).put("namelist", members(id)));
			}
		}
		return new JSONObject().put("list", list);
	}

	/** GETSINGLEINFO (o51) rows: userId, name and icon of each member of the discussion (none when unknown). */
	private JSONArray members(String groupId) throws JSONException {
		JSONObject discussion = BackendServer.find(discussions, "groupId", groupId);
		JSONArray list = new JSONArray();
		for (int i = 0; discussion != null && i < discussion.getJSONArray("members").length(); i++) {
			String id = discussion.getJSONArray("members").getString(i);
			list.put(BackendServer.copy(person(id), "name", "icon").put("userId", id));
		}
		return list;
	}

	private String isMember(String groupId, String id) throws JSONException {
		JSONObject discussion = BackendServer.find(discussions, "groupId", groupId);
		return discussion != null && BackendServer.holds(discussion.getJSONArray("members"), id) ? "1" : "0";
	}

	/** The doctor, patient or public account id, with its name and icon (null when unknown). */
	private JSONObject person(String id) throws JSONException {
		JSONObject person = BackendServer.find(server.data.getJSONArray("doctors"), "userId", id);
		if (person == null) {
			person = BackendServer.find(server.data.getJSONArray("patients"), "userId", id);
		}
		JSONObject app = server.data.getJSONObject("app");
		if (person == null && app.getString("publicId").equals(id)) {
			person = new JSONObject().put("name", app.getString("publicName")).put("icon", app.getString("publicIcon"));
		}
		return person;
	}

	/** The ids of "[a,b]" as the app joins them. */
	private static String[] ids(String list) {
		String inner = list == null ? "" : list.replaceAll("[\\[\\] ]", "");
		return inner.isEmpty() ? new String[0] : inner.split(",");
	}
}
