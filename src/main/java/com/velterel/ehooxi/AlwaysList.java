package com.velterel.ehooxi;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.util.Base64;

import com.peltavia.CleanAdapter;
import com.peltavia.LookAdapter;
import com.peltavia.TabCleanDeviceFm;
import com.velvidex.deviceAir;
import com.velvidex.deviceCityName;
import com.velvidex.dev_device;

/**
 * State shared by the screens, the polling service and the network classes: the cloud's base
 * URLs, the logged-in user and the lists fetched for that user.
 */
public class AlwaysList {

	/** Name of the manifest meta-data that holds the cloud's base URL. */
	public static String head = "AlwaysList.head";
	/** Cloud base URL, read from the manifest by splashScreen. */
	public static String httpHeadUrl = "";
	/** Message API base: httpHeadUrl + "/v1/api/userMsg". */
	public static String msg_httpHeader = "";
	/** Prefix of the push alias; the user id follows it. */
	public static String PUSH_TAG = "user_";

	public static String splash_userid = "";
	public static String user_name = "";
	public static String user_password = "";
	/** True while nobody is logged in (login screen is due). */
	public static boolean isLogIn = true;

	/** The user's devices (id and shown name), in the cloud's order. */
	public static List<dev_device> deviceidlist = new ArrayList<dev_device>();
	/** Latest readings, in the order of deviceidlist; a device without a reading has none. */
	public static List<deviceAir> devicelist = new ArrayList<deviceAir>();
	/** Latest reading of the device shown on the main screen. */
	public static deviceAir devicelistbyid = null;
	/** The ids of deviceidlist joined with commas: "a,b". */
	public static String deviceid_str = "";
	/** City PM2.5 last fetched for the phone's city (filled by several threads). */
	public static List<deviceCityName> devicecityname = Collections.synchronizedList(new ArrayList<deviceCityName>());
	/** Devices whose PM2.5 is not shown. */
	public static List<String> isNoShowPmDeviceIdList = new ArrayList<String>();

	/**
	 * Value of the HTTP Basic Authorization header for the user and password.
	 */
	public String getBasic(String user, String password) {
		String pair = user + ":" + password;
		return "Basic " + Base64.encodeToString(pair.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}

	/**
	 * Drops the logged-out user's data (logout): empties the shared lists and the device list's
	 * rows, and puts the main screen's page and the polling schedule back to their start; the
	 * polling pauses until the next user's main screen starts it.
	 */
	public static void listClear() {
		deviceidlist.clear();
		devicelist.clear();
		devicecityname.clear();
		isNoShowPmDeviceIdList.clear();
		devicelistbyid = null;
		deviceid_str = "";
		LookAdapter.lmItemList.clear();
		CleanAdapter.cmItemList.clear();
		TabCleanDeviceFm.puridlist.clear();
		TabCleanDeviceFm.onoroff.clear();
		MainActivity.select_position = 0;
		MainActivity.maincurrentNO = 0;
		pollingService.count = 0;
		isLogIn = true;
	}
}
