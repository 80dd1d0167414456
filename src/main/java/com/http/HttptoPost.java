package com.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import com.velterel.ehooxi.AlwaysList;

/**
 * Blocking POST of a JSON object to the cloud, for worker threads.
 */
public class HttptoPost {

	/**
	 * POSTs the map as one JSON object (UTF-8) with the user's Basic credentials and returns the
	 * reply body, or "error" when the cloud answers with an HTTP error status.
	 */
	public String doPostJson(String url, Map<String, Object> map) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			byte[] body = new JSONObject(map).toString().getBytes("UTF-8");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Authorization", new AlwaysList().getBasic(
					AlwaysList.user_name, AlwaysList.user_password));
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			if (conn.getResponseCode() >= 400) {
				return "error";
			}
			return PollingGet.readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
