/*
 * Stand-in for the backend's library endpoints (方法库, 康复字典), part of BackendServer. Its data,
 * "methods" and "dictionary", comes from seed-library.json beside it; the pages it names are under files/.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Library {

	private Library() {
	}

	static void register(BackendServer server) throws JSONException {
		server.seed("seed-library.json");
		JSONObject data = server.data;
		// METHODLIBRARYLIST (o55): the methods whose name holds key0, a page at a time.
		server.endpoints.put("o55", params -> {
			JSONArray found = BackendServer.page(
					BackendServer.matching(data.getJSONArray("methods"), params.get("key0"), "predentName"), params);
			JSONArray list = new JSONArray();
			for (int i = 0; i < found.length(); i++) {
				list.put(BackendServer.copy(found.getJSONObject(i), "predentName", "predentImage", "detailUrl"));
			}
			return new JSONObject().put("list", list);
		});
		// DICTIONARY (o09): the terms whose label holds key0.
		server.endpoints.put("o09", params -> {
			JSONArray found = BackendServer.matching(data.getJSONArray("dictionary"), params.get("key0"), "label");
			JSONArray list = new JSONArray();
			for (int i = 0; i < found.length(); i++) {
				list.put(BackendServer.copy(found.getJSONObject(i), "label"));
			}
			return new JSONObject().put("list", list);
		});
		// DICTIONARY_DETAIL (o10): the page of the term label; no webURL for an unknown term.
		server.endpoints.put("o10", params -> {
			JSONObject term = BackendServer.find(data.getJSONArray("dictionary"), "label", params.get("label"));
			return term == null ? new JSONObject() : BackendServer.copy(term, "webURL");
		});
	}
}
