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
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

	/** The setting that ConfigString reads its base address from. */
	public static final String BASE_URL_PROPERTY = "organization.httpurl";

	private static final String ROOT = "/service-organization";

	private static String sBaseUrl;

	private final JSONObject data;

	private final Map<String, Endpoint> endpoints = new HashMap<>();

	interface Endpoint {
		JSONObject answer(Map<String, String> params) throws JSONException;
	}

	/**
	 * Starts the server once for this process, points the app's setting at it and returns its base
	 * address.
	 */
	public static synchronized String start() throws IOException {
		if (sBaseUrl == null) {
			final BackendServer backend = new BackendServer();
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext(ROOT + "/", backend::handle);
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "backend");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
			sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
			System.setProperty(BASE_URL_PROPERTY, sBaseUrl);
		}
		return sBaseUrl;
	}

	private BackendServer() throws IOException {
		try {
			data = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("seed.json")),
					StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		endpoints.put("o03", this::login);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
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
		JSONObject doctor = doctorByPhone(withoutStar(phone));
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

	private JSONObject doctorByPhone(String phone) throws JSONException {
		JSONArray doctors = data.getJSONArray("doctors");
		for (int i = 0; i < doctors.length(); i++) {
			if (doctors.getJSONObject(i).getString("phone").equals(phone)) {
				return doctors.getJSONObject(i);
			}
		}
		return null;
	}

	/** Base64-decodes text the given number of times (the app's userInfo layers). */
	private static String decode(String text, int times) {
		for (int i = 0; i < times; i++) {
			text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
		}
		return text;
	}

	/** The first of count equal repeats that make up text. */
	private static String firstOf(String text, int count) {
		return text.substring(0, text.length() / count);
	}

	private static String withoutStar(String text) {
		return text.endsWith("*") ? text.substring(0, text.length() - 1) : text;
	}

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		InputStream in = name.contains("..") ? null : BackendServer.class.getResourceAsStream("files/" + name);
		if (in == null) {
			send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes = readAll(in);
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

	private static byte[] readAll(InputStream in) throws IOException {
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
