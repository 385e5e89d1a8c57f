/*
 * The stand-in's knowledge endpoints: liking and collecting an article (seed.json "knowledge",
 * whose likes and favorites arrays hold the ids of the users who did).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class Knowledge {

	private Knowledge() {
	}

	static void register(BackendServer server) throws JSONException {
		endpoint(server, "o20", "likes");
		endpoint(server, "o21", "favorites");
	}

	/**
	 * THUMBS (o20) and SAVA (o21): agree "1" adds userId to the article's users of that list, "0"
	 * takes it out; success is "true" only when that changed the list.
	 */
	private static void endpoint(BackendServer server, String code, String list) {
		server.endpoints.put(code, (Map<String, String> params) -> {
			JSONObject article = BackendServer.find(server.data.getJSONArray("knowledge"), "knowledgeId",
					params.get("articleId"));
			String userId = params.get("userId");
			String agree = params.get("agree");
			if (article == null || userId == null || !("1".equals(agree) || "0".equals(agree))
					|| BackendServer.holds(article.getJSONArray(list), userId) == "1".equals(agree)) {
				return new JSONObject().put("success", "false");
			}
			JSONArray users = article.getJSONArray(list);
			if ("1".equals(agree)) {
				users.put(userId);
			} else {
				for (int i = users.length() - 1; i >= 0; i--) {
					if (users.getString(i).equals(userId)) {
						users.remove(i);
					}
				}
			}
			return new JSONObject().put("success", "true");
		});
	}
}
