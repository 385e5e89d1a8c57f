/*
 * Stand-in for the backend's patient endpoints, part of BackendServer: a doctor's patients and
 * their rehab diaries with the doctor's ratings, the medical records a doctor may read, and the
 * families' evaluations of doctors. Its data comes from seed-patients.json beside it: "morePatients"
 * (added to seed.json's "patients"), "myPatients" and "readableRecords" (patient ids by doctor id),
 * "diaries" (score "" until the doctor rates one), "families", "appraisals" (oldest first) and
 * "standings" (a doctor's ranks and this month's score, by doctor id; zeros for a doctor not listed).
 * A doctor's 评价 count (appraise) is the number of evaluations stored for them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

final class Patients {

	private Patients() {
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-patients.json");
		JSONObject data = server.data;
		JSONArray patients = data.getJSONArray("patients");
		JSONArray more = (JSONArray) data.remove("morePatients");
		for (int i = 0; i < more.length(); i++) {
			patients.put(more.get(i));
		}
		JSONArray diaries = data.getJSONArray("diaries");
		JSONArray families = data.getJSONArray("families");
		JSONArray appraisals = data.getJSONArray("appraisals");

		// MYPATIENT (o28): the doctor's patients, a page at a time; time is the day of the patient's
		// latest diary ("" when there is none).
		server.endpoints.put("o28", params -> {
			JSONArray list = patientsOf(data, "myPatients", params);
			for (int i = 0; i < list.length(); i++) {
				String latest = "";
				for (int j = 0; j < diaries.length(); j++) {
					JSONObject diary = diaries.getJSONObject(j);
					if (diary.getString("personId").equals(list.getJSONObject(i).getString("userId"))
							&& diary.getString("time").compareTo(latest) > 0) {
						latest = diary.getString("time");
					}
				}
				list.put(i, BackendServer.copy(list.getJSONObject(i), "name", "sex", "age", "icon", "content", "userId")
						.put("time", latest));
			}
			return new JSONObject().put("list", list);
		});
		// MEDICALRECORD (o12): the patients whose records the doctor may read, a page at a time.
		server.endpoints.put("o12", params -> {
			JSONArray list = patientsOf(data, "readableRecords", params);
			for (int i = 0; i < list.length(); i++) {
				list.put(i, BackendServer.copy(list.getJSONObject(i), "age", "name", "sex", "userId", "icon"));
			}
			return new JSONObject().put("list", list);
		});
		// GAINDIARY (o18): the diary of patient personId on day time0 and the doctor's rating of it.
		server.endpoints.put("o18", params -> {
			JSONObject diary = null;
			for (int i = 0; i < diaries.length() && diary == null; i++) {
				JSONObject item = diaries.getJSONObject(i);
				if (item.getString("personId").equals(params.get("personId"))
						&& item.getString("time").equals(params.get("time0"))) {
					diary = item;
				}
			}
			if (diary == null) {
				return new JSONObject().put("isEmpty", "0").put("isback", "0");
			}
			JSONObject answer = BackendServer.copy(diary, "evaluation", "completion", "training", "cooperation",
					"rehabilitationDiaryId").put("isEmpty", "1");
			if (diary.getString("score").isEmpty()) {
				return answer.put("isback", "0");
			}
			return BackendServer.copy(diary, answer, "score", "content").put("isback", "1");
		});
		// SUBMIT (o32): rates diary rehabilitationDiaryId with score 1 to 5 and a text, once.
		server.endpoints.put("o32", params -> {
			JSONObject diary = BackendServer.find(diaries, "rehabilitationDiaryId", params.get("rehabilitationDiaryId"));
			if (diary == null || !params.getOrDefault("score", "").matches("[1-5]")) {
				return new JSONObject().put("success", "false");
			}
			if (!diary.getString("score").isEmpty()) {
				return new JSONObject().put("success", "true").put("isback", "1").put("notice", "该日志已评价，不能重复提交");
			}
			diary.put("score", params.get("score")).put("content", params.getOrDefault("content", ""));
			return new JSONObject().put("success", "true").put("isback", "0");
		});
		// COMMENT (o13): the doctor's standing and the families' evaluations of them, newest first, a
		// page at a time.
		server.endpoints.put("o13", params -> {
			JSONObject doctor = server.doctor(params);
			JSONArray ofDoctor = new JSONArray();
			for (int i = appraisals.length() - 1; i >= 0; i--) {
				JSONObject appraisal = appraisals.getJSONObject(i);
				if (appraisal.getString("doctorId").equals(doctor.getString("userId"))) {
					JSONObject family = BackendServer.find(families, "userId", appraisal.getString("familyUserId"));
					ofDoctor.put(BackendServer.copy(appraisal, "content", "appraiseTime", "doctorAppraiseId",
							"familyUserId", "score1", "score2").put("familyUserName", family.getString("name"))
							.put("iconhead", family.getString("icon")));
				}
			}
			JSONObject info = BackendServer.copy(doctor, "acticle", "consulting", "good", "hospital", "icon",
					"introduction", "name").put("zc", doctor.getString("tab"))
					.put("appraise", appraiseCount(data, doctor.getString("userId")));
			JSONObject standing = data.getJSONObject("standings").optJSONObject(doctor.getString("userId"));
			if (standing == null) {
				standing = new JSONObject().put("sort", "0").put("sortOfThisMonth", "0").put("scoreOfThisMonth", "0");
			}
			BackendServer.copy(standing, info, "sort", "sortOfThisMonth", "scoreOfThisMonth");
			return new JSONObject().put("list", BackendServer.page(ofDoctor, params)).put("doctorInfo", info);
		});
		// COMMENTDETAIL (o24): one evaluation with its family's profile.
		server.endpoints.put("o24", params -> {
			JSONObject appraisal = BackendServer.find(appraisals, "doctorAppraiseId", params.get("doctorAppraiseId"));
			if (appraisal == null) {
				return new JSONObject();
			}
			JSONObject family = BackendServer.find(families, "userId", appraisal.getString("familyUserId"));
			return BackendServer.copy(appraisal, BackendServer.copy(family, "age", "sex", "icon", "jgmc"), "score1",
					"score2", "content").put("familyUserName", family.getString("name"));
		});
		// ASSESSEVALUATION (c09): the profile of doctorId as a family sees it.
		server.endpoints.put("c09", params -> {
			JSONArray list = new JSONArray();
			JSONObject doctor = BackendServer.find(data.getJSONArray("doctors"), "userId", params.get("doctorId"));
			if (doctor != null) {
				list.put(BackendServer.copy(doctor, "name", "icon").put("position", doctor.getString("tab"))
						.put("organization", doctor.getString("hospital")).put("consultCount", doctor.getString("consulting"))
						.put("appraiseCount", appraiseCount(data, params.get("doctorId"))).put("artcount", doctor.getString("acticle"))
						.put("speciality", doctor.getString("good")).put("summary", doctor.getString("introduction")));
			}
			return new JSONObject().put("list", list);
		});
		// SUBMITEVALUATION (c10): family userId's evaluation of doctorId, two scores and a text.
		server.endpoints.put("c10", params -> {
			if (BackendServer.find(data.getJSONArray("doctors"), "userId", params.get("doctorId")) == null
					|| BackendServer.find(families, "userId", params.get("userId")) == null) {
				return new JSONObject().put("success", "false");
			}
			appraisals.put(new JSONObject().put("doctorAppraiseId", String.valueOf(8001 + appraisals.length()))
					.put("doctorId", params.get("doctorId")).put("familyUserId", params.get("userId"))
					.put("score1", params.get("score1")).put("score2", params.get("score2"))
					.put("content", params.getOrDefault("content", ""))
					.put("appraiseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
			return new JSONObject().put("success", "true");
		});
	}

	/** The number of the families' evaluations stored for the doctor doctorId (the doctor's 评价 count). */
	static String appraiseCount(JSONObject data, String doctorId) throws JSONException {
		JSONArray appraisals = data.getJSONArray("appraisals");
		int count = 0;
		for (int i = 0; i < appraisals.length(); i++) {
			if (appraisals.getJSONObject(i).getString("doctorId").equals(doctorId)) {
				count++;
			}
		}
		return String.valueOf(count);
	}

	/** A page of the patients listed under the doctor userId in data's key ("patients" records). */
	static JSONArray patientsOf(JSONObject data, String key, Map<String, String> params) throws JSONException {
		JSONArray ids = data.getJSONObject(key).optJSONArray(params.get("userId"));
		JSONArray found = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			found.put(BackendServer.find(data.getJSONArray("patients"), "userId", ids.getString(i)));
		}
		return BackendServer.page(found, params);
	}
}
