/*
 * Runs the HTTP helpers and deviceListUnit's parsers against the local cloud server that CloudTest
 * starts, chaining them as the screens do. A reply string from PollingGet.sendGet or
 * HttptoPost.doPostJson goes straight into a parser, and the test checks the beans that come out.
 * Each test reads the base URLs that CloudTest's @Before wrote into AlwaysList. The last test
 * contrasts how the two helpers report a path the server does not have.
 */
package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import com.tool.PinyinTool;
import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.CloudTest;
import com.velvidex.dev_device;
import com.velvidex.deviceAir;
import com.velvidex.deviceSwitch;
import com.velvidex.pur_device;
import com.velvidex.push_message;

/** PollingGet, HttptoPost and the parsers on the stand-in's replies, as the screens call them. */
public class CloudHttpTest extends CloudTest {

	/**
	 * JUnit builds a new test instance for each method, so these helpers are not shared between
	 * tests.
	 */
	PollingGet pollGet = new PollingGet();
	deviceListUnit listUnit = new deviceListUnit();

	@Test
	public void pollingFetchesDevicesAndReadings() throws Exception {
		String h = AlwaysList.httpHeadUrl;
		List<dev_device> devices = listUnit.getdevicelist(
				pollGet.sendGet(h + "/webapi/index.php/userOpt/getDevList?userId=101"));
		assertEquals(2, devices.size());
		assertEquals("A001", devices.get(0).getDeviceId());
		assertEquals("卧室", devices.get(1).getShowName());

		// Three ids are asked for but two readings come back: A004 has none, which the single-id
		// check below relies on.
		List<deviceAir> air = listUnit.getairlist(pollGet.sendGet(h + "/webApi/index.php/getData?id=A001,A002,A004"));
		assertEquals(2, air.size());
		deviceAir a001 = air.get(0);
		assertEquals("A001", a001.getdeviceId());
		assertEquals("35", a001.getPM());
		assertEquals("0.05", a001.getHCHO());
		assertEquals("45", a001.getdamp());
		assertEquals("30", a001.getHumidityAlgorithmPM());
		assertTrue(a001.getPmList().startsWith("35,40,80"));
		// Only the shape of activeTime is checked (four-digit year, two-digit fields), not its
		// value.
		assertTrue(a001.getactiveTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("24", air.get(1).gettemp());

		assertEquals("0.05", listUnit.getairlistbyid(pollGet.sendGet(h + "/webApi/index.php/getData?id=A001")).getHCHO());
		// a device with no reading throws, so the service keeps the last one
		try {
			// For an id without a reading, getairlistbyid throws JSONException instead of
			// returning an empty bean.
			listUnit.getairlistbyid(pollGet.sendGet(h + "/webApi/index.php/getData?id=A004"));
			fail("A004 has no reading");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void purifiersAndTheirSwitches() throws Exception {
		String h = AlwaysList.httpHeadUrl;
		List<pur_device> purs = listUnit.getpurlist(pollGet.sendGet(h + "/webapi/index.php/userOpt/getPurList?userId=101"));
		assertEquals(2, purs.size());
		assertEquals("净化器一", purs.get(0).getShowName());
		// sendGetlist gets the URL up to devId= and the purifier list; the states come back in the
		// order of purs, so index 0 is P001.
		List<deviceSwitch> sw = pollGet.sendGetlist(h + "/webApi/index.php/getDevParameterById?devId=", purs, "");
		assertEquals(2, sw.size());
		assertEquals("P001", sw.get(0).getDevId());
		assertEquals("1", sw.get(0).getDevSwitch());
		assertEquals("2", sw.get(0).getVelocity());
		assertEquals("0", sw.get(1).getDevSwitch());
		assertEquals("2", sw.get(1).getMode());
		assertEquals("1", sw.get(1).getWarning());
		assertEquals("23:00", sw.get(1).getTimeOff());
	}

	@Test
	public void messagesAndCityPm25() throws Exception {
		List<push_message> msgs = listUnit.getmsglist(pollGet.sendGet(AlwaysList.msg_httpHeader + "/getMsgByUserid?userid=101"));
		assertEquals(2, msgs.size());
		assertEquals("1", msgs.get(0).getId());
		assertEquals("滤网提醒", msgs.get(0).getTitle());
		assertEquals("0", msgs.get(0).getFlag());
		assertEquals("1", msgs.get(1).getFlag());
		assertEquals("2026-12-02 10:30:00", msgs.get(1).getOut_createTime());

		// as MainActivity asks for the city's PM2.5
		String pinyin = new PinyinTool().toPinYin("北京市".replace("市", ""), "", PinyinTool.Type.LOWERCASE);
		// The city suffix was dropped and the pinyin joined in lowercase with an empty separator:
		// 北京市 becomes 北京, then beijing.
		assertEquals("beijing", pinyin);
		JSONObject pm25 = new JSONObject(pollGet.sendGet(AlwaysList.httpHeadUrl
				+ "/webApi/getPm25?deviceId=A001&cityPy=" + pinyin));
		assertEquals("85", pm25.getString("pm25"));
	}

	@Test
	public void postAnswersAndHttpErrors() throws Exception {
		String h = AlwaysList.httpHeadUrl;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", "test");
		map.put("password", "123456");
		JSONObject ok = new JSONObject(new HttptoPost().doPostJson(h + "/webapi/index.php/userOpt/login", map));
		assertEquals("success", ok.getString("message"));
		assertEquals("101", ok.getString("userId"));
		// put replaces the value under the same key, so the second login sends a wrong password.
		map.put("password", "654321");
		assertEquals("fail", new JSONObject(new HttptoPost().doPostJson(h + "/webapi/index.php/userOpt/login", map))
				.getString("message"));

		// Cleared so the login keys are not posted along with the feedback.
		map.clear();
		map.put("name", "张三");
		map.put("content", "滤网很好用");
		map.put("userId", "101");
		new HttptoPost().doPostJson(h + "/v1/api/userFeedback", map);
		// The server records each feedback body it receives; index 0 is this post, since the
		// server is new for every test.
		assertEquals("滤网很好用", cloud.feedback.get(0).getString("content"));

		// For the same unknown path, doPostJson returns the text error, while sendGet throws
		// IOException, as the next lines check.
		assertEquals("error", new HttptoPost().doPostJson(h + "/v1/api/nothing", map));
		try {
			pollGet.sendGet(h + "/v1/api/nothing");
			fail("404 gives no body");
		} catch (IOException expected) {
		}
	}
}
