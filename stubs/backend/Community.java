/*
 * The stand-in's community endpoints: publishing a post (seed.json "posts", newest first) and the
 * community tab's red point, which counts the posts of others that came since a doctor last opened
 * the tab ("communitySeen": the newest post id each doctor has seen).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class Community {

	private Community() {
	}

	static void register(BackendServer server) throws JSONException {
		server.data.put("communitySeen", new JSONObject());
		server.endpoints.put("o34", params -> sendTalk(server, params));
	}

	/** COMMUNITYOPEN's red point: userId has now seen every post, so the tab's point is hidden ("H"). */
	static JSONObject open(BackendServer server, Map<String, String> params) throws JSONException {
		server.data.getJSONObject("communitySeen").put(params.get("userId"), newestId(server));
		return new JSONObject().put("recoverCommunity", "H");
	}

	/** COMMUNITY_LIST's red point: how many posts of others came since userId last opened the tab ("H" for none). */
	static JSONObject redPoint(BackendServer server, Map<String, String> params) throws JSONException {
		String userId = params.get("userId");
		long seen = server.data.getJSONObject("communitySeen").optLong(userId, 0);
		JSONArray posts = server.data.getJSONArray("posts");
		int count = 0;
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			if (post.getLong("articleld") > seen && !post.getString("userId").equals(userId)) {
				count++;
			}
		}
		return new JSONObject().put("recoverCommunity", count == 0 ? "H" : String.valueOf(count));
	}

	private static long newestId(BackendServer server) throws JSONException {
		JSONArray posts = server.data.getJSONArray("posts");
		long newest = 0;
		for (int i = 0; i < posts.length(); i++) {
			newest = Math.max(newest, posts.getJSONObject(i).getLong("articleld"));
		}
		return newest;
	}

	/**
	 * SENDTALK (o34): a post by the doctor userId with title, content and labels, put first. imagedata is
	 * "[b64, b64]" of JPEGs; each becomes a file served at {base}/files/post-<id>-<n>.jpg.
	 */
	private static JSONObject sendTalk(BackendServer server, Map<String, String> params) throws JSONException {
		JSONObject doctor = server.doctor(params);
		String imagedata = params.get("imagedata");
		if (isEmpty(params.get("title")) || isEmpty(params.get("content")) || isEmpty(params.get("labels"))
				|| imagedata == null || !imagedata.startsWith("[") || !imagedata.endsWith("]")) {
			return new JSONObject().put("success", "false");
		}
		long id = newestId(server) + 1;
		StringBuilder image = new StringBuilder();
		for (String text : imagedata.substring(1, imagedata.length() - 1).split(",")) {
			if (!text.trim().isEmpty()) {
				String name = "post-" + id + "-" + server.uploads.size() + ".jpg";
				server.uploads.put(name, Base64.getMimeDecoder().decode(text.trim()));
				image.append(image.length() == 0 ? "" : ",").append(server.base).append("/files/").append(name);
			}
		}
		JSONObject post = BackendServer.copy(doctor, "userId", "icon").put("nick", doctor.getString("name"))
				.put("articleld", String.valueOf(id)).put("title", params.get("title"))
				.put("content", params.get("content")).put("labels", params.get("labels"))
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
				.put("image", image.toString()).put("contentcount", "0");
		JSONArray posts = server.data.getJSONArray("posts");
		JSONArray newestFirst = new JSONArray().put(post);
		for (int i = 0; i < posts.length(); i++) {
			newestFirst.put(posts.get(i));
		}
		server.data.put("posts", newestFirst);
		return new JSONObject().put("success", "true");
	}

	private static boolean isEmpty(String text) {
		return text == null || text.trim().isEmpty();
	}
}
