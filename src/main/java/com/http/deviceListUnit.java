package com.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.velvidex.dev_device;
import com.velvidex.deviceAir;
import com.velvidex.pur_device;
import com.velvidex.push_message;

/**
 * Parses the cloud's replies into the beans, and turns a getArray reply into the series the line
 * and column charts draw. A reply that does not parse throws, so the callers keep what they had.
 */
public class deviceListUnit {

	/** The getArray values oldest first, a null written "0". */
	public String[] reverseStringArray = new String[0];
	/** reverseStringArray as numbers. */
	public Double[] staticreversedarray = new Double[0];
	/** How many leading (oldest) nulls the 24-hour line leaves out. */
	public int datedel = 0;
	/**
	 * The values after the first datedel, oldest first, cut into runs of nulls and of values, one
	 * String[] a run, nulls written "null" (the charts draw those runs as gaps):
	 * reverseStringArray.length - datedel values in all.
	 */
	public List<String[]> arrayDataList = new ArrayList<String[]>();
	/** The same runs over all the values (report charts). */
	public List<String[]> arrayDataList_complete = new ArrayList<String[]>();

	/** getDevList reply {devList:[{deviceId,showName}]}. */
	public List<dev_device> getdevicelist(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("devList");
		List<dev_device> list = new ArrayList<dev_device>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			dev_device d = new dev_device();
			d.setDeviceId(o.optString("deviceId"));
			d.setShowName(o.optString("showName"));
			list.add(d);
		}
		return list;
	}

	/** getData reply {data:[...]}: the latest reading of each device. */
	public List<deviceAir> getairlist(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		List<deviceAir> list = new ArrayList<deviceAir>();
		for (int i = 0; i < data.length(); i++) {
			list.add(toAir(data.getJSONObject(i)));
		}
		return list;
	}

	/** getData reply for one device: its reading (throws when there is none). */
	public deviceAir getairlistbyid(String json) throws JSONException {
		return toAir(new JSONObject(json).getJSONArray("data").getJSONObject(0));
	}

	private deviceAir toAir(JSONObject o) {
		deviceAir air = new deviceAir();
		air.setdeviceId(o.optString("deviceId"));
		air.setPM(o.optString("PM"));
		air.setHCHO(o.optString("HCHO"));
		air.settemp(o.optString("temp"));
		air.Setdamp(o.optString("damp"));
		air.setspeed(o.optString("speed"));
		air.setHumidityAlgorithmPM(o.optString("HumidityAlgorithmPM"));
		air.setPmList(o.optString("pmList"));
		air.SetactiveTime(o.optString("activeTime"));
		air.SetnowTime(o.optString("nowTime"));
		return air;
	}

	/** getPurList reply {devices:[{id,showName}]}. */
	public List<pur_device> getpurlist(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("devices");
		List<pur_device> list = new ArrayList<pur_device>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			pur_device p = new pur_device();
			p.setId(o.optString("id"));
			p.setShowName(o.optString("showName"));
			list.add(p);
		}
		return list;
	}

	/** getMsgByUserid reply {data:[{id,title,content,flag,out_createTime}]}. */
	public List<push_message> getmsglist(String json) throws JSONException {
		JSONArray data = new JSONObject(json).getJSONArray("data");
		List<push_message> list = new ArrayList<push_message>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject o = data.getJSONObject(i);
			push_message m = new push_message();
			m.setId(o.optString("id"));
			m.setTitle(o.optString("title"));
			m.setContent(o.optString("content"));
			m.setFlag(o.optString("flag"));
			m.setOut_createTime(o.optString("out_createTime"));
			list.add(m);
		}
		return list;
	}

	/**
	 * getArray reply {value:[newest first, null where a bucket is empty]}: returns the largest
	 * value (0 when there is none) and fills the chart fields above.
	 */
	public double getjsonMaxvalueForLine(String json) throws JSONException {
		JSONArray value = new JSONObject(json).getJSONArray("value");
		int n = value.length();
		String[] reversed = new String[n];
		Double[] numbers = new Double[n];
		boolean[] isNull = new boolean[n];
		double max = 0;
		for (int i = 0; i < n; i++) {
			int k = n - 1 - i;
			isNull[k] = value.isNull(i);
			reversed[k] = isNull[k] ? "0" : value.get(i).toString();
			numbers[k] = Double.valueOf(reversed[k]);
			if (numbers[k] > max) {
				max = numbers[k];
			}
		}
		int del = 0;
		while (del < n && isNull[del]) {
			del++;
		}
		reverseStringArray = reversed;
		staticreversedarray = numbers;
		datedel = del;
		arrayDataList = runs(reversed, isNull, del);
		arrayDataList_complete = runs(reversed, isNull, 0);
		return max;
	}

	/** Cuts values[from..] into runs of nulls and of values. */
	private List<String[]> runs(String[] values, boolean[] isNull, int from) {
		List<String[]> list = new ArrayList<String[]>();
		int start = from;
		for (int i = from + 1; i <= values.length; i++) {
			if (i == values.length || isNull[i] != isNull[start]) {
				String[] run = new String[i - start];
				System.arraycopy(values, start, run, 0, run.length);
				if (isNull[start]) {
					Arrays.fill(run, "null");
				}
				list.add(run);
				start = i;
			}
		}
		return list;
	}
}
