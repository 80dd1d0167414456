/*
 * Stand-in for the vendor cloud the app talks to (the real one can't be had): a small HTTP server
 * that answers every call of the app's cloud API from state held in memory. The state is loaded
 * from a JSON seed (stubs/cloud-seed.json): users, devices with readings timed in minutes before
 * each request, no-show flags, purifiers with their parameters, messages, city PM2.5 by
 * pinyin and the service phone. Changes last until the server stops.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

	private static final long MINUTE = 60 * 1000L;

	/** Feedback posted to /v1/api/userFeedback, oldest first. */
	public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> purifiers = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final JSONObject cityPm25;
	private final JSONObject service;
	private final long start = System.currentTimeMillis();
	private HttpServer server;

	public CloudServer(String seedJson) throws JSONException {
		JSONObject seed = new JSONObject(seedJson);
		JSONArray list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			users.add(list.getJSONObject(i));
		}
		list = seed.getJSONArray("devices");
		for (int i = 0; i < list.length(); i++) {
			devices.put(list.getJSONObject(i).getString("deviceId"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("purifiers");
		for (int i = 0; i < list.length(); i++) {
			purifiers.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
		}
		list = seed.getJSONArray("messages");
		for (int i = 0; i < list.length(); i++) {
			messages.add(list.getJSONObject(i));
		}
		cityPm25 = seed.getJSONObject("cityPm25");
		service = seed.getJSONObject("service");
	}

	public static CloudServer fromFile(String seedPath) throws IOException, JSONException {
		return new CloudServer(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		try {
			String path = exchange.getRequestURI().getPath().toLowerCase();
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			JSONObject body = null;
			if ("POST".equals(exchange.getRequestMethod())) {
				String text = readBody(exchange.getRequestBody());
				body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
			}
			synchronized (this) {
				reply = answer(path, query, body);
			}
			if (reply == null) {
				status = 404;
				reply = new JSONObject().put("message", "not found");
			}
		} catch (Exception e) {
			status = 400;
			reply = "{\"message\":\"bad request\"}";
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The reply to one call, or null for a path the cloud doesn't serve. */
	private Object answer(String path, Map<String, String> q, JSONObject body) throws JSONException {
		final String userMsg = "/v1/api/usermsg/";
		if (body != null) {
			switch (path) {
			case "/webapi/index.php/useropt/login":
				JSONObject user = userBy("userName", body.optString("userName"));
				if (user == null || !user.getString("password").equals(body.optString("password"))) {
					return message("fail");
				}
				return message("success").put("userId", user.getString("userId")).put("code", user.getString("code"));
			case "/webapi/index.php/useropt/adddevice":
				return addTo("devices", devices, body.optString("devId"), body.optString("userId"));
			case "/webapi/index.php/useropt/addpur":
				return addTo("purifiers", purifiers, body.optString("purId"), body.optString("userId"));
			case "/webapi/index.php/useropt/deletedevice":
				user = userBy("userId", body.optString("userId"));
				return message(user != null && remove(user.getJSONArray("devices"), body.optString("devId")) ? "success" : "fail");
			case "/webapi/index.php/useropt/changedev":
				JSONObject device = devices.get(body.optString("devId"));
				if (device == null) {
					return message("fail");
				}
				device.put("showName", body.optString("showName"));
				return message("success");
			case "/v1/api/userfeedback":
				feedback.add(body);
				return message("success");
			case userMsg + "setreadmsg":
				JSONObject msg = messageBy(body.optString("id"));
				if (msg == null) {
					return message("fail");
				}
				msg.put("flag", "1");
				return message("success");
			case userMsg + "delmsgbyid":
				return message(messages.remove(messageBy(body.optString("id"))) ? "success" : "fail");
			case userMsg + "clearallmsg":
				for (Iterator<JSONObject> it = messages.iterator(); it.hasNext();) {
					if (it.next().getString("userid").equals(body.optString("userid"))) {
						it.remove();
					}
				}
				return message("success");
			default:
				return null;
			}
		}
		switch (path) {
		case "/webapi/index.php/useropt/getdevlist":
			JSONArray devList = new JSONArray();
			JSONObject user = userBy("userId", q.get("userId"));
			for (int i = 0; user != null && i < user.getJSONArray("devices").length(); i++) {
				JSONObject device = devices.get(user.getJSONArray("devices").getString(i));
				devList.put(new JSONObject().put("deviceId", device.getString("deviceId"))
						.put("showName", device.getString("showName")));
			}
			return new JSONObject().put("devList", devList);
		case "/webapi/index.php/useropt/getpurlist":
			user = userBy("userId", q.get("userId"));
			JSONArray purList = new JSONArray();
			for (int i = 0; user != null && i < user.getJSONArray("purifiers").length(); i++) {
				JSONObject pur = purifiers.get(user.getJSONArray("purifiers").getString(i));
				purList.put(new JSONObject().put("id", pur.getString("id")).put("showName", pur.getString("showName")));
			}
			return new JSONObject().put("devices", purList.length() > 0 ? purList : Boolean.FALSE);
		case "/webapi/index.php/getdevparameterbyid":
			JSONObject pur = purifiers.get(q.get("devId"));
			if (pur == null) {
				return message("fail");
			}
			JSONObject parameters = new JSONObject(pur.toString());
			parameters.remove("id");
			parameters.remove("showName");
			return parameters.put("devId", pur.getString("id")).put("updateTime", time(start))
					.put("now", time(System.currentTimeMillis()));
		case "/webapi/index.php/getdata":
			JSONArray data = new JSONArray();
			for (String id : q.get("id").split(",")) {
				JSONObject device = devices.get(id.trim());
				if (device != null && device.getJSONArray("readings").length() > 0) {
					data.put(latest(device));
				}
			}
			return new JSONObject().put("data", data);
		case "/webapi/index.php/getarray":
			return new JSONObject().put("value", series(q));
		case "/webapi/showpm25":
			JSONArray noShow = new JSONArray();
			for (String id : q.get("deviceId").split(",")) {
				JSONObject device = devices.get(id.trim());
				if (device != null && device.optBoolean("noShowPm")) {
					noShow.put(device.getString("deviceId"));
				}
			}
			return new JSONObject().put("isNoShowPm", noShow);
		case "/webapi/getpm25":
			String pm25 = cityPm25.optString(q.containsKey("cityPy") ? q.get("cityPy") : "", "");
			return new JSONObject().put("pm25", pm25).put("error", pm25.isEmpty() ? "1" : JSONObject.NULL);
		case userMsg + "getmsgbyuserid":
			JSONArray list = new JSONArray();
			for (JSONObject msg : messages) {
				if (msg.getString("userid").equals(q.get("userid"))) {
					list.put(msg);
				}
			}
			return new JSONObject().put("data", list);
		case userMsg + "getphonenumber":
			return service;
		default:
			String timely = "/v1/api/usertimelymsg/getmsg/";
			if (path.startsWith(timely)) {
				return timelyMessage(path.substring(timely.length()));
			}
			return null;
		}
	}

	/** The alert while a latest reading of one of the user's devices is over the standard. */
	private JSONObject timelyMessage(String userId) throws JSONException {
		JSONObject user = userBy("userId", userId);
		for (int i = 0; user != null && i < user.getJSONArray("devices").length(); i++) {
			JSONObject device = devices.get(user.getJSONArray("devices").getString(i));
			if (device.getJSONArray("readings").length() > 0) {
				JSONObject reading = device.getJSONArray("readings").getJSONObject(0);
				if (reading.getDouble("HCHO") > 0.1 || reading.getDouble("PM") > 75) {
					return new JSONObject().put("success", "true").put("data", new JSONObject()
							.put("title", "空气质量提醒").put("content", device.getString("showName") + "空气质量超标"));
				}
			}
		}
		return new JSONObject().put("success", "false");
	}

	/** The newest reading of a device, as getData answers it. */
	private JSONObject latest(JSONObject device) throws JSONException {
		JSONArray readings = device.getJSONArray("readings");
		JSONObject reading = readings.getJSONObject(0);
		StringBuilder pmList = new StringBuilder();
		for (int i = 0; i < readings.length(); i++) {
			pmList.append(i > 0 ? "," : "").append(readings.getJSONObject(i).get("PM"));
		}
		long now = System.currentTimeMillis();
		JSONObject answer = new JSONObject().put("deviceId", device.getString("deviceId")).put("pmList", pmList.toString())
				.put("activeTime", time(now - reading.getLong("minutesAgo") * MINUTE))
				.put("nowTime", time(now));
		for (String key : new String[] { "PM", "HCHO", "temp", "damp", "speed", "HumidityAlgorithmPM" }) {
			answer.put(key, reading.get(key));
		}
		return answer;
	}

	/**
	 * getArray: count buckets of span units each, value[0] ending now; each holds the mean of PM
	 * (or HCHO) over the readings whose age falls in it, rounded to the given decimals, or null.
	 */
	private JSONArray series(Map<String, String> q) throws JSONException {
		Map<String, Long> units = new HashMap<String, Long>();
		units.put("min", MINUTE);
		units.put("hh", 30 * MINUTE);
		units.put("h", 60 * MINUTE);
		units.put("d", 24 * 60 * MINUTE);
		int count = Integer.parseInt(q.get("count"));
		long span = Long.parseLong(q.get("span")) * units.get(q.get("unit"));
		String key = q.containsKey("HCHO") ? "HCHO" : "PM";
		int decimals = Integer.parseInt(q.get("decimal"));
		double[] sums = new double[count];
		int[] numbers = new int[count];
		JSONObject device = devices.get(q.get("devId"));
		JSONArray readings = device == null ? new JSONArray() : device.getJSONArray("readings");
		for (int i = 0; i < readings.length(); i++) {
			long age = readings.getJSONObject(i).getLong("minutesAgo") * MINUTE;
			int bucket = (int) (age / span);
			if (bucket < count) {
				sums[bucket] += readings.getJSONObject(i).getDouble(key);
				numbers[bucket]++;
			}
		}
		JSONArray value = new JSONArray();
		for (int i = 0; i < count; i++) {
			if (numbers[i] == 0) {
				value.put(JSONObject.NULL);
			} else {
				BigDecimal mean = BigDecimal.valueOf(sums[i] / numbers[i]).setScale(decimals, RoundingMode.HALF_UP);
				value.put(decimals == 0 ? (Object) mean.longValue() : (Object) mean.doubleValue());
			}
		}
		return value;
	}

	private JSONObject addTo(String listName, Map<String, JSONObject> known, String id, String userId)
			throws JSONException {
		JSONObject user = userBy("userId", userId);
		if (user == null || !known.containsKey(id)) {
			return message("fail");
		}
		JSONArray list = user.getJSONArray(listName);
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(id)) {
				return message("Already exists");
			}
		}
		list.put(id);
		return message("success");
	}

	private static boolean remove(JSONArray list, String id) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(id)) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	private JSONObject userBy(String key, String value) throws JSONException {
		for (JSONObject user : users) {
			if (user.getString(key).equals(value)) {
				return user;
			}
		}
		return null;
	}

	private JSONObject messageBy(String id) throws JSONException {
		for (JSONObject msg : messages) {
			if (msg.getString("id").equals(id)) {
				return msg;
			}
		}
		return null;
	}

	private static JSONObject message(String text) throws JSONException {
		return new JSONObject().put("message", text);
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}
}
