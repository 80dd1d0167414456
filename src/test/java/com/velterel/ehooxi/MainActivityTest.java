/*
 * Drives MainActivity under Robolectric against the cloud that CloudTest provides. Each test opens
 * the screen with the extras the login screen sends, waits through waitFor for the background
 * work, then checks the device pages, charts, city PM2.5 line, dialogs or side menu. Static state
 * in MainActivity, AlwaysList and pollingService outlives any one activity, so it is reset before
 * each test. After each test, every controller recorded in open is destroyed newest first, and the
 * polling threads are stopped and joined. stopPolling is static because PollingServiceTest calls
 * it too.
 */
package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.http.HttptoPost;
import com.peltavia.FragmentDeviceList;
import com.syretec.AirFragment;
import com.tool.PushDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen's pages, charts, city PM2.5, dialogs and side menu. */
public class MainActivityTest extends CloudTest {

	/**
	 * CityGeocoder compares against these with ==, so a location that is off by any amount finds
	 * no city.
	 */
	private static final double LAT = 39.9, LNG = 116.4;

	/** Geocoder that knows one place: LAT, LNG is in "北京市". */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (latitude == LAT && longitude == LNG) {
				Address address = new Address(Locale.CHINA);
				address.setLocality("北京市");
				found.add(address);
			}
			return found;
		}
	}

	/**
	 * Controllers in the order they were opened; closeScreens reverses the list so the newest
	 * screen is destroyed first.
	 */
	private final List<ActivityController<MainActivity>> open = new ArrayList<ActivityController<MainActivity>>();
	/**
	 * Filled by runPolling and emptied of meaning by stopPolling, which destroys each service only
	 * after its thread has ended.
	 */
	private final List<ServiceController<pollingService>> services = new ArrayList<ServiceController<pollingService>>();

	@Before
	public void resetState() {
		// These statics keep their values from one test to the next in the same JVM, so every test
		// starts from the same values here.
		AlwaysList.listClear();
		MainActivity.timestart = false;
		MainActivity.isMainActivity = true;
		MainActivity.select_position = 0;
		MainActivity.maincurrentNO = 0;
		pollingService.count = 0;
	}

	@After
	public void closeScreens() throws Exception {
		// Unwinds like a back stack: the screen opened last is paused, stopped and destroyed
		// first.
		Collections.reverse(open);
		for (ActivityController<MainActivity> controller : open) {
			controller.pause().stop().destroy();
		}
		stopPolling(services);
	}

	/** Ends the polling threads and destroys the services that ran them. */
	static void stopPolling(List<ServiceController<pollingService>> services) throws InterruptedException {
		// Clearing the flag lets each polling loop end, and join waits for it, so no poll can
		// write into AlwaysList during the next test.
		pollingService.isRunServer = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("PollingThread")) {
				thread.join();
			}
		}
		for (ServiceController<pollingService> service : services) {
			service.destroy();
		}
	}

	/** The intent the login screen opens MainActivity with. */
	private static Intent mainIntent(String userid, String username) {
		// The code extra is derived from the id: userid 101 gives code c101.
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("userid", userid).putExtra("code", "c" + userid).putExtra("username", username);
	}

	/** Opens MainActivity as the login screen does and waits for the user's pages. */
	private MainActivity start(String userid, String username, String firstDevice) throws Exception {
		// setup runs create, start, resume and makes the window visible; the pages themselves are
		// filled later by background work.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, mainIntent(userid, username)).setup();
		open.add(controller);
		final MainActivity main = controller.get();
		// Ready once firstDevice has a page with a view and the top bar's device name is no longer
		// empty.
		waitFor("the pages", () -> page(main, firstDevice) != null
				&& text(main.findViewById(R.id.mainContent), R.id.tv_device).length() > 0);
		return main;
	}

	/** Runs the polling service MainActivity started, as the system would. */
	static void runPolling(List<ServiceController<pollingService>> services) {
		// MainActivity only asks for the service and Robolectric records the intent. This expects
		// pollingService to be the next recorded start, builds it from that intent and delivers
		// one start command (flags 0, start id 1).
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(pollingService.class.getName(), service.getComponent().getClassName());
		services.add(Robolectric.buildService(pollingService.class, service).create().startCommand(0, 1));
	}

	static View page(MainActivity main, String deviceId) {
		// The pager creates page views lazily, so a page not yet created returns null, just as an
		// unknown id does. Every fragment that has a view is cast to AirFragment.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment.getView() != null && deviceId.equals(((AirFragment) fragment).getDeviceId())) {
				return fragment.getView();
			}
		}
		return null;
	}

	static String text(View root, int id) {
		// Throws if id is missing under root or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The phone's network location: LAT, LNG. */
	private static void inBeijing() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		// Enables the network provider and gives it a last known location, so a read of that
		// provider yields exactly LAT, LNG.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	private static float tallestColumn(View page) {
		float top = 0;
		// Keeps the largest first value over the bar chart's columns; starting from 0, an empty
		// chart gives 0.
		for (Column column : ((ColumnChartView) page.findViewById(R.id.chart_bar)).getColumnChartData().getColumns()) {
			top = Math.max(top, column.getValues().get(0).getValue());
		}
		return top;
	}

	/** Draws a second of frames (Robolectric draws none by itself), so the menu's slide runs. */
	private static void frames(View view) {
		View root = view.getRootView();
		// The root must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// 60 steps of 16 ms move the main looper's clock on by 960 ms, drawing after each step so
		// that animations advancing on draw can progress.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(frame));
		}
	}

	/** The last dialog the screen showed, the loading dialog aside; null if none. */
	private static Dialog alert() {
		Dialog found = null;
		// Shown dialogs are kept in the order shown, so the loop ends on the newest PushDialog;
		// dialogs of any other class are passed over.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof PushDialog) {
				found = dialog;
			}
		}
		return found;
	}

	private static String alertMessage() {
		// Throws if no PushDialog has been shown.
		return ((TextView) alert().findViewById(R.id.pushmessage)).getText().toString();
	}

	@Test
	public void liveReadingShowsTheDialAndNAWhenStale() throws Exception {
		// The screen is opened on A002's page, and A001's reading arrives only once runPolling's
		// service has polled.
		MainActivity main = start("101", "test", "A002");
		runPolling(services);
		View a001 = page(main, "A001");
		waitFor("A001's reading", () -> text(a001, R.id.temp_text1).equals("22℃"));
		assertEquals("0.05", text(a001, R.id.pm_text));
		assertEquals("优", text(a001, R.id.colortext));
		assertEquals("45%", text(a001, R.id.damp_text1));
		assertEquals("0.3m/s", text(a001, R.id.speed_text1));

		// PM2.5, then the humidity algorithm's value
		a001.findViewById(R.id.tglSound).performClick();
		waitFor("A001's PM2.5", () -> text(a001, R.id.pm_text).equals("35"));
		assertEquals("优", text(a001, R.id.colortext));
		a001.findViewById(R.id.switchbtn).performClick();
		waitFor("the humidity algorithm's PM2.5", () -> text(a001, R.id.pm_text).equals("30"));

		// A002's latest reading is 10 minutes old
		((ViewPager) main.findViewById(R.id.pager_view)).setCurrentItem(1);
		View a002 = page(main, "A002");
		waitFor("A002's stale reading", () -> text(a002, R.id.pm_text).equals("N/A"));
		assertEquals("N/A", text(a002, R.id.temp_text1));
		assertEquals("N/A", text(a002, R.id.damp_text1));
		assertEquals("N/A", text(a002, R.id.speed_text1));
		assertEquals("卧室", text(main.findViewById(R.id.mainContent), R.id.tv_device));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void pmToggleReloadsBothChartsAndShowsTheCityPm25() throws Exception {
		// Together with CityGeocoder this gives the app a city. The locality 北京市 is shown as 北京.
		inBeijing();
		MainActivity main = start("101", "test", "A001");
		View a001 = page(main, "A001");
		// All three fields fill in the background. In formaldehyde mode the hourly maximum 0.2 is
		// 100% over and the monthly 0.3 is 200% over, matching a limit of 0.1: (0.3 - 0.1) / 0.1 =
		// 200%.
		waitFor("the formaldehyde prompts", () -> text(a001, R.id.hourprompt_text).contains("甲醛")
				&& text(a001, R.id.monthprompt_text).contains("甲醛")
				&& text(a001, R.id.cityname).length() > 0);
		assertTrue(text(a001, R.id.hourprompt_text).contains("最大值是:0.2 超标100%"));
		assertTrue(text(a001, R.id.monthprompt_text).contains("最大值是:0.3 超标200%"));
		// The bar chart's tallest column matches the monthly maximum.
		assertEquals(0.3f, tallestColumn(a001), 1e-4f);
		assertEquals("您的位置：北京", text(a001, R.id.cityname));
		assertEquals("0.1mg/m³", text(a001, R.id.textpmorhcho));

		// After the toggle, the prompts and the city value are in PM2.5 and μg/m³. The monthly
		// maximum 210 is again the tallest column, and the chart titles name PM2.5.
		a001.findViewById(R.id.tglSound).performClick();
		waitFor("the PM2.5 prompts", () -> text(a001, R.id.hourprompt_text).contains("pm2.5")
				&& text(a001, R.id.monthprompt_text).contains("pm2.5")
				&& text(a001, R.id.textpmorhcho).contains("μg"));
		assertTrue(text(a001, R.id.hourprompt_text).contains("最大值是:150.0 轻度污染"));
		assertTrue(text(a001, R.id.monthprompt_text).contains("最大值是:210.0 重度污染"));
		assertEquals(210f, tallestColumn(a001), 1e-4f);
		assertEquals("24小时PM2.5数据", text(a001, R.id.showdatavalue));
		assertEquals("30天PM2.5数据", text(a001, R.id.showdatavalue_onemonth));
		assertEquals("PM2.5浓度", text(a001, R.id.textph));
		assertEquals("85μg/m³", text(a001, R.id.textpmorhcho));
		assertEquals("良", text(a001, R.id.air_text1));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void cityPm25ThatCannotBeFetchedIsNotShown() throws Exception {
		inBeijing();
		// With the cloud stopped, the user's device list cannot load, so only the nodevice page
		// exists, and the city PM2.5 fetch fails as well.
		cloud.stop();
		// start would wait for a device page that never comes, so the controller is built here and
		// put in open by hand so closeScreens still destroys it.
		open.add(Robolectric.buildActivity(MainActivity.class, mainIntent("101", "test")).setup());
		MainActivity main = open.get(0).get();
		waitFor("the empty page", () -> page(main, "nodevice") != null);
		View empty = page(main, "nodevice");
		empty.findViewById(R.id.tglSound).performClick();
		waitFor("the city PM2.5's state", () -> text(empty, R.id.air_text1).length() > 0);
		assertEquals("没有获取到pm2.5值", text(empty, R.id.textph));
		assertEquals("N/A", text(empty, R.id.air_text1));
	}

	/** A device with no reading yet comes first: each page shows its own device's reading only. */
	@Test
	public void aDeviceWithoutReadingsKeepsThePagesInStep() throws Exception {
		// Reorders user 103's devices at the cloud before the screen opens. Deleting A003 and
		// adding A004, then A003, leaves A004, which has no reading, first.
		for (String[] call : new String[][] { { "deleteDevice", "A003" }, { "addDevice", "A004" }, { "addDevice", "A003" } }) {
			HashMap<String, Object> body = new HashMap<String, Object>();
			body.put("devId", call[1]);
			body.put("userId", "103");
			new HttptoPost().doPostJson(AlwaysList.httpHeadUrl + "/webapi/index.php/userOpt/" + call[0], body);
		}
		MainActivity main = start("103", "alert", "A004");
		runPolling(services);
		((ViewPager) main.findViewById(R.id.pager_view)).setCurrentItem(1);
		View a003 = page(main, "A003");
		// Page 1 must show A003's reading, not the empty one of A004 on page 0.
		waitFor("书房's reading", () -> text(a003, R.id.temp_text1).equals("25℃"));
		assertEquals("40%", text(a003, R.id.damp_text1));
	}

	@Test
	public void wifiOnlyDeviceOpensThePages() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network, only a connected Wi-Fi one. start itself fails unless the pages open,
		// so no further assert is needed.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start("101", "test", "A001");
	}

	@Test
	public void indoorAirAlertShowsAtMostOnceIn15Minutes() throws Exception {
		start("103", "alert", "A003");
		// The seed gives user 103 a reading bad enough to raise the indoor alert.
		waitFor("the alert", () -> alert() != null);
		assertEquals("您室内空气质量较差,请开窗换换气", alertMessage());
		// Dismissing the dialog, destroying the screen and clearing Robolectric's record of
		// dialogs means any PushDialog found later comes from the second opening.
		alert().findViewById(R.id.push_callbutton).performClick();
		open.remove(0).pause().stop().destroy();
		ShadowDialog.reset();
		start("103", "alert", "A003");
		// There is no event to wait for when nothing should appear, so the looper is idled 50
		// times over about half a second of real time to give background work a chance to post a
		// dialog.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull(alert());
	}

	@Test
	public void lostNetworkShowsItsDialog() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi report disconnected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Built by hand because start waits for device pages, while this test waits only for the
		// dialog.
		open.add(Robolectric.buildActivity(MainActivity.class, mainIntent("101", "test")).setup());
		waitFor("the dialog", () -> alert() != null);
		assertEquals("网络连接中断，请检查您的网络状况", alertMessage());
	}

	@Test
	public void sideMenuOpensAndEachItemOpensItsScreen() throws Exception {
		MainActivity main = start("101", "test", "A001");
		View content = main.findViewById(R.id.mainContent);
		View menuAndContent = main.findViewById(R.id.dl);
		// The top bar's left image opens the menu. frames lets the slide run until the content has
		// moved more than half its width to the right.
		main.findViewById(R.id.topbar_left_img).performClick();
		frames(menuAndContent);
		assertTrue(content.getLeft() > content.getWidth() / 2);
		// a tap on the slid-aside page closes the menu
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down, then up, at x 250, y 200 with event time 0, sent to the container that holds
			// both menu and content.
			menuAndContent.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 250, 200, 0));
		}
		frames(menuAndContent);
		assertEquals(0, content.getLeft());

		ListView menu = (ListView) main.findViewById(R.id.systemlist);
		Class<?>[] screens = { FragmentDeviceList.class, ReportActivity.class, MessageActivity.class,
				ServiceActivity.class };
		// Items 0 to 3 each start their screen in this order; Robolectric records each start
		// instead of launching it.
		for (int i = 0; i < screens.length; i++) {
			shadowOf(menu).performItemClick(i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Item 4 asks to log out. Confirming starts LoginActivity, finishes this screen and
		// empties the device id list.
		shadowOf(menu).performItemClick(4);
		assertEquals("确认退出登录", alertMessage());
		alert().findViewById(R.id.push_callbutton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(AlwaysList.deviceidlist.isEmpty());
	}
}
