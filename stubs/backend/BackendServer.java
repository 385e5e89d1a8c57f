/*
 * Stand-in for the app's backend service (the organization HTTP API), which can't be had here.
 * It runs in this process on a free loopback port, keeps its data in memory, seeded from seed.json
 * beside it, and computes every answer from that data and the request. Files under files/ beside
 * it are served at <base>/files/<name>, with Content-Length and byte ranges.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class BackendServer {

	/** The setting that ConfigString reads its base address from. */
	public static final String BASE_URL_PROPERTY = "organization.httpurl";

	private static final String ROOT = "/service-organization";

	private static String sBaseUrl;

	final JSONObject data;

	final String base;

	/** Files sent up at run time, served beside those under files/. */
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

	final Map<String, Endpoint> endpoints = new HashMap<>();

	/** Set by a test for an outage: every request is answered with this status and a body that is no JSON (0: none). */
	public static volatile int outage;

	interface Endpoint {
		JSONObject answer(Map<String, String> params) throws JSONException;
	}

	/**
	 * Starts the server once for this process, points the app's setting at it and returns its base
	 * address.
	 */
	public static synchronized String start() throws IOException {
		if (sBaseUrl == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
			try {
				server.createContext(ROOT + "/", new BackendServer(base)::handle);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
			sBaseUrl = base;
			System.setProperty(BASE_URL_PROPERTY, sBaseUrl);
		}
		return sBaseUrl;
	}

	/** Loads the seed, where "{base}" stands for this server's base address. */
	private BackendServer(String base) throws JSONException {
		this.base = base;
		data = load("seed.json");
		endpoints.put("o01", this::mine);
		endpoints.put("o02", this::home);
		endpoints.put("o03", this::login);
		endpoints.put("o33", this::communityList);
		endpoints.put("o45", this::caseShared);
		endpoints.put("o54", params -> new JSONObject().put("success", "true").put("showPointInfo", Community.open(this, params)));
		endpoints.put("o11", this::knowledgeList);
		endpoints.put("o19", this::myCollect);
		endpoints.put("o14", this::bigMan);
		endpoints.put("o04", this::register);
		endpoints.put("o16", this::caseBrowse);
		// Each area's endpoint file registers here (AreaName.register(this)).
		Knowledge.register(this);
		Patients.register(this);
		Home.register(this);
		SignIn.register(this);
		Mine.register(this);
		Library.register(this);
		Consult.register(this);
		Community.register(this);
		Collab.register(this);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (outage != 0) {
				send(exchange, outage, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith(ROOT + "/files/")) {
				serveFile(exchange, path.substring(ROOT.length() + 7));
				return;
			}
			Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
			params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			Endpoint endpoint = endpoints.get(params.get("c"));
			if (endpoint == null) {
				send(exchange, 404, "text/plain", ("no endpoint " + params.get("c")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject answer;
			synchronized (data) {
				answer = endpoint.answer(params);
				if (!answer.has("showPointInfo")) {
					answer.putOpt("showPointInfo", Home.points(data, params.get("userId")));
				}
			}
			send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** LOGIN (o03): userInfo as UploadImage.encodeUserAndPassword builds it. */
	private JSONObject login(Map<String, String> params) throws JSONException {
		JSONObject userInfo = new JSONObject(decode(params.get("userInfo"), 2));
		String phone = decode(firstOf(decode(userInfo.getString("str1"), 3), 5), 1);
		String password = firstOf(decode(userInfo.getString("str2"), 3), 7);
		JSONObject doctor = find(data.getJSONArray("doctors"), "phone", withoutStar(phone));
		JSONObject answer = new JSONObject().put("success", "true");
		if (doctor == null || !doctor.getString("password").equals(withoutStar(password))) {
			return answer.put("msg", "0");
		}
		return answer.put("msg", "1")
				.put("token", "token-" + doctor.getString("userId"))
				.put("userId", doctor.getString("userId"))
				.put("bundling", doctor.getString("bundling"))
				.put("lock", doctor.getString("lock"));
	}

	/** HOME (o02): the dashboard of the doctor userId, with his own updateInfo where he has one (an older app). */
	private JSONObject home(Map<String, String> params) throws JSONException {
		JSONObject doctor = doctor(params);
		JSONObject answer = copy(data.getJSONObject("app"), "organizationAppUrl", "organizationShareIconOfUrl",
				"familyAppUrl", "familyShareIconOfUrl", "telNum", "publicIcon", "publicId", "publicName", "updateInfo");
		answer.put("updateInfo", doctor.has("updateInfo") ? doctor.get("updateInfo") : answer.get("updateInfo"));
		return copy(doctor, answer, "inviteNumber", "lock", "acticle", "consulting", "hospital", "icon",
				"name", "tab", "bundling").put("appraise", Patients.appraiseCount(data, doctor.getString("userId")));
	}

	/** MINE (o01): the profile of the doctor userId. */
	private JSONObject mine(Map<String, String> params) throws JSONException {
		return copy(doctor(params), new JSONObject().put("URL", data.getJSONObject("app").getString("guideUrl")),
				"acticle", "consulting", "good", "hospital", "icon", "introduction", "name", "tab")
				.put("appraise", Patients.appraiseCount(data, params.get("userId")));
	}

	/**
	 * COMMUNITY_LIST (o33): posts of every label (the tab always sends label 话题, while a post may carry any of
	 * the four), newest first, whose title or text holds key0, a page at a time.
	 */
	private JSONObject communityList(Map<String, String> params) throws JSONException {
		return new JSONObject().put("success", "true").put("showPointInfo", Community.redPoint(this, params))
				.put("list", page(matching(data.getJSONArray("posts"), params.get("key0"), "title", "content"), params));
	}

	/**
	 * CASESHARED (o45): shared cases whose subject or author holds key0, a page at a time. deviceStatus
	 * ("1": the PDF is on the device) is the seed's record, since no request tells which files a device saved.
	 */
	private JSONObject caseShared(Map<String, String> params) throws JSONException {
		return new JSONObject().put("success", "true")
				.put("list", page(matching(data.getJSONArray("cases"), params.get("key0"), "subject", "name"), params));
	}

	/**
	 * KNOWLEDGELIST (o11): knowledge articles, a page at a time; type "1" keeps those of the doctor's
	 * own organization (本地文章).
	 */
	private JSONObject knowledgeList(Map<String, String> params) throws JSONException {
		String hospital = "1".equals(params.get("type")) ? doctor(params).getString("hospital") : null;
		JSONArray items = new JSONArray();
		JSONArray all = data.getJSONArray("knowledge");
		for (int i = 0; i < all.length(); i++) {
			if (hospital == null || hospital.equals(all.getJSONObject(i).getString("hospital"))) {
				items.put(article(all.getJSONObject(i), params.get("userId")));
			}
		}
		return new JSONObject().put("success", "true").put("list", page(items, params));
	}

	/** MYCOLLECT (o19): the articles userId collected, a page at a time. */
	private JSONObject myCollect(Map<String, String> params) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray all = data.getJSONArray("knowledge");
		for (int i = 0; i < all.length(); i++) {
			if (holds(all.getJSONObject(i).getJSONArray("favorites"), params.get("userId"))) {
				items.put(article(all.getJSONObject(i), params.get("userId")));
			}
		}
		return new JSONObject().put("success", "true").put("list", page(items, params));
	}

	/** An article as userId sees it: good/favorite "1" when userId is among its likes/favorites. */
	private static JSONObject article(JSONObject item, String userId) throws JSONException {
		JSONArray likes = item.getJSONArray("likes");
		JSONArray favorites = item.getJSONArray("favorites");
		return copy(item, "knowledgeId", "title", "author", "kfzsURL", "URLCONTENT")
				.put("good", holds(likes, userId) ? "1" : "0").put("likeCount", likes.length())
				.put("favorite", holds(favorites, userId) ? "1" : "0").put("favoriteCount", favorites.length());
	}

	static boolean holds(JSONArray ids, String id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** BIGMAN (o14): the experts of list type whose name, organization or speciality holds key0, a page at a time. */
	private JSONObject bigMan(Map<String, String> params) throws JSONException {
		JSONArray experts = data.getJSONArray("experts");
		JSONArray ofType = new JSONArray();
		for (int i = 0; i < experts.length(); i++) {
			if (experts.getJSONObject(i).getString("type").equals(params.get("type"))) {
				ofType.put(experts.getJSONObject(i));
			}
		}
		return new JSONObject().put("list",
				page(matching(ofType, params.get("key0"), "name", "organization", "speciality"), params));
	}

	/**
	 * REGISTER (o04): userInfo as for LOGIN. A new phone becomes a doctor with a blank profile, zero
	 * counts and an invitation code of his own (ids above 1100, apart from the seed's) who can then
	 * sign in; a phone already known is refused.
	 */
	private JSONObject register(Map<String, String> params) throws JSONException {
		JSONObject userInfo = new JSONObject(decode(params.get("userInfo"), 2));
		String phone = withoutStar(decode(firstOf(decode(userInfo.getString("str1"), 3), 5), 1));
		String password = withoutStar(firstOf(decode(userInfo.getString("str2"), 3), 7));
		JSONArray doctors = data.getJSONArray("doctors");
		if (find(doctors, "phone", phone) != null) {
			return new JSONObject().put("success", "true").put("msg", "0");
		}
		JSONObject doctor = new JSONObject(doctors.getJSONObject(0).toString());
		for (int i = 0; i < doctor.names().length(); i++) {
			doctor.put(doctor.names().getString(i), "");
		}
		String userId = String.valueOf(1101 + doctors.length());
		doctors.put(doctor.put("userId", userId).put("phone", phone).put("password", password).put("bundling", "0")
				.put("lock", doctors.getJSONObject(0).getString("lock")).put("acticle", "0").put("consulting", "0")
				.put("inviteNumber", "A" + userId));
		return new JSONObject().put("success", "true").put("msg", "1");
	}

	/** CASEBROWSE (o16): the case of the patient userId. */
	private JSONObject caseBrowse(Map<String, String> params) throws JSONException {
		JSONObject patient = find(data.getJSONArray("patients"), "userId", params.get("userId"));
		if (patient == null) {
			return new JSONObject().put("success", "false");
		}
		return copy(patient, new JSONObject().put("success", "true"), "name", "sex", "age", "icon", "diagnosis", "content");
	}

	/** Adds the top-level keys of an area's own seed file beside this class to the data. */
	void seed(String name) throws JSONException {
		JSONObject more = load(name);
		for (Iterator<String> keys = more.keys(); keys.hasNext();) {
			String key = keys.next();
			data.put(key, more.get(key));
		}
	}

	private JSONObject load(String name) throws JSONException {
		try {
			return new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream(name)),
					StandardCharsets.UTF_8).replace("{base}", base));
		} catch (IOException e) {
			throw new JSONException(e.toString());
		}
	}

	JSONObject doctor(Map<String, String> params) throws JSONException {
		JSONObject doctor = find(data.getJSONArray("doctors"), "userId", params.get("userId"));
		if (doctor == null) {
			throw new JSONException("no doctor " + params.get("userId"));
		}
		return doctor;
	}

	static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		return copy(from, new JSONObject(), keys);
	}

	static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	/** The items one of whose fields holds the text key (all items when key is empty). */
	static JSONArray matching(JSONArray items, String key, String... fields) throws JSONException {
		JSONArray found = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			for (String field : fields) {
				if (key == null || items.getJSONObject(i).getString(field).contains(key.trim())) {
					found.put(items.getJSONObject(i));
					break;
				}
			}
		}
		return found;
	}

	/** Page targetPageNo (from 1) of pageSize items. */
	static JSONArray page(JSONArray items, Map<String, String> params) throws JSONException {
		int size = Integer.parseInt(params.get("pageSize"));
		int from = (Integer.parseInt(params.get("targetPageNo")) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, items.length()); i++) {
			page.put(items.get(i));
		}
		return page;
	}

	/** Base64-decodes text the given number of times (the app's userInfo layers). */
	static String decode(String text, int times) {
		for (int i = 0; i < times; i++) {
			text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
		}
		return text;
	}

	/** The first of count equal repeats that make up text. */
	static String firstOf(String text, int count) {
		return text.substring(0, text.length() / count);
	}

	static String withoutStar(String text) {
		return text.endsWith("*") ? text.substring(0, text.length() - 1) : text;
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		InputStream in = uploads.containsKey(name) ? new ByteArrayInputStream(uploads.get(name))
				: name.contains("..") ? null : BackendServer.class.getResourceAsStream("files/" + name);
		if (in == null) {
			send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = readAll(in);
		if (name.endsWith(".link")) { // a short link: a redirect to the file it names
			exchange.getResponseHeaders().set("Location", base + "/files/" + new String(bytes, StandardCharsets.UTF_8));
			send(exchange, 302, "text/plain", new byte[0]);
			return;
		}
		int from = 0;
		int to = bytes.length - 1;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] ends = range.substring(6).split("-", -1);
			from = Integer.parseInt(ends[0]);
			if (!ends[1].isEmpty()) {
				to = Math.min(to, Integer.parseInt(ends[1]));
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(exchange, status, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(bytes, from, to + 1));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> params = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
