/*
 * Fetches cloud data over blocking HTTP GET. sendGet opens a connection, adds a Basic
 * Authorization header built from the user's credentials in AlwaysList, reads the whole body
 * through readBody and disconnects. sendGetlist calls sendGet once per purifier and maps each JSON
 * reply into a deviceSwitch. readBody is package-private, so HttptoPost reads its replies the same
 * way.
 */
package com.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.velterel.ehooxi.AlwaysList;
import com.velvidex.deviceSwitch;
import com.velvidex.pur_device;

/**
 * Blocking GET requests to the cloud, for worker threads and timer tasks.
 */
public class PollingGet {

	/**
	 * GETs the url with the user's Basic credentials and returns the body (UTF-8).
	 */
	public String sendGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// The credentials are read from AlwaysList at every call, so each request carries
			// whichever user the login screen stored last.
			conn.setRequestProperty("Authorization", new AlwaysList().getBasic(
					AlwaysList.user_name, AlwaysList.user_password));
			// HttpURLConnection.getInputStream throws an IOException for an error status, so an
			// error reaches the caller as an exception rather than as HttptoPost's "error" string.
			return readBody(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GETs prefix + id + suffix for each purifier and returns their parameters, in list order.
	 */
	public List<deviceSwitch> sendGetlist(String prefix, List<pur_device> purifiers,
			String suffix) throws Exception {
		List<deviceSwitch> list = new ArrayList<deviceSwitch>();
		for (int i = 0; i < purifiers.size(); i++) {
			// A failed request or an unparsable reply for any purifier throws out of the loop, and
			// the entries already built are lost with it.
			String reply = sendGet(prefix + purifiers.get(i).getId() + suffix);
			JSONObject json = new JSONObject(reply);
			deviceSwitch sw = new deviceSwitch();
			// optString gives an empty string for a missing key, so absent fields arrive as "" and
			// never as null.
			sw.setDevId(json.optString("devId"));
			sw.setDevSwitch(json.optString("devSwitch"));
			sw.setPmSwitch(json.optString("pmSwitch"));
			sw.setSwingSwitch(json.optString("swingSwitch"));
			sw.setEliTasteSwitch(json.optString("eliTasteSwitch"));
			sw.setVelocity(json.optString("velocity"));
			sw.setMode(json.optString("mode"));
			sw.setWarning(json.optString("warning"));
			sw.setTimeOn(json.optString("timeOn"));
			sw.setTimeOff(json.optString("timeOff"));
			sw.setTimingSwitch(json.optString("timingSwitch"));
			sw.setUpdateTime(json.optString("updateTime"));
			sw.setNow(json.optString("now"));
			list.add(sw);
		}
		return list;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, then decodes the whole buffer
	 * as UTF-8 at once, so a multi-byte character split across two chunks still decodes correctly;
	 * the stream is closed even when reading fails.
	 */
	static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
