/*
 * Robolectric tests that log one account in, open its main screen and device list, log out through
 * the side menu and log another account in, then check what the new screens show. logIn, logOut
 * and testsDeviceList chain screens by starting whatever activity the previous one launched. They
 * record each started controller in open and each polling service in services, and closeScreens
 * releases both after every test. logOut stops polling before the login screen opens. resetState
 * clears the app's static tasks, list and flags beforehand, so one test's state can't leak into
 * the next.
 */
package com.velterel.ehooxi;

import static com.velterel.ehooxi.LaunchTest.start;
import static com.velterel.ehooxi.MainActivityTest.page;
import static com.velterel.ehooxi.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltavia.DeviceListTest;
import com.peltavia.FragmentDeviceList;
import com.peltavia.TabCleanDeviceFm;
import com.peltavia.TabLookDeviceFm;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Logout drops the last user's state: the next user's main screen and device list are their own. */
public class UserSwitchTest extends CloudTest {

	/**
	 * Passed to every start call and then to LaunchTest.closeAll, so every screen a test opened
	 * gets closed even when the test fails midway.
	 */
	private final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();
	/**
	 * Filled by runPolling and emptied by stopPolling, both on logout and after each test.
	 */
	private final List<ServiceController<pollingService>> services = new ArrayList<ServiceController<pollingService>>();

	@Before
	public void resetState() {
		// These are static, so they outlive a test's activities; without resetting them a second
		// test would inherit the first one's running tasks and cached list.
		TabLookDeviceFm.look_stoptask();
		TabCleanDeviceFm.clean_stoptask();
		AlwaysList.listClear();
		MainActivity.timestart = false;
		MainActivity.isMainActivity = true;
	}

	@After
	public void closeScreens() throws Exception {
		LaunchTest.closeAll(open);
		MainActivityTest.stopPolling(services);
	}

	/** Logs the user in on the login screen and opens the main screen that it starts. */
	private MainActivity logIn(LoginActivity login, String user) throws Exception {
		LoginTest.login(login, user, "123456");
		// The main screen's intent is read only after the login screen finishes, since a failed or
		// pending login starts nothing.
		waitFor("the login of " + user, login::isFinishing);
		return start(open, MainActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/** Waits for the page of the device, with its name on top. */
	private static void pageOf(MainActivity main, String deviceId, String name) throws Exception {
		waitFor(name + "'s page", () -> page(main, deviceId) != null
				&& text(main.findViewById(R.id.mainContent), R.id.tv_device).equals(name));
	}

	/** Logs out from the side menu and opens the login screen; the polling threads end meanwhile. */
	private LoginActivity logOut(MainActivity main) throws Exception {
		// Side-menu row 4 is the logout entry; its confirm dialog's button completes it.
		shadowOf((ListView) main.findViewById(R.id.systemlist)).performItemClick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.push_callbutton).performClick();
		// Polling of the old user is stopped before the login screen opens.
		MainActivityTest.stopPolling(services);
		return start(open, LoginActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** test logs in and opens 我的设备 from the side menu: both of test's monitors are listed. */
	private FragmentDeviceList testsDeviceList() throws Exception {
		MainActivity main = logIn(start(open, LoginActivity.class, LaunchTest.launch(open, () -> true)), "test");
		pageOf(main, "A001", "客厅");
		// Polling starts only once the main page is up.
		MainActivityTest.runPolling(services);
		// Side-menu row 0 opens the device list.
		shadowOf((ListView) main.findViewById(R.id.systemlist)).performItemClick(0);
		FragmentDeviceList list = start(open, FragmentDeviceList.class, shadowOf(main).getNextStartedActivity());
		ListView rows = (ListView) list.findViewById(R.id.listView_looklist);
		// The test user has two monitors, so the list settles at two rows.
		DeviceListTest.settle("test's monitors", () -> rows.getChildCount() == 2);
		return list;
	}

	@Test
	public void theNextUserSeesTheirOwnReadingOnMain() throws Exception {
		FragmentDeviceList list = testsDeviceList();
		ListView rows = (ListView) list.findViewById(R.id.listView_looklist);
		// Row 1 is test's second monitor, which opens main on A002.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		MainActivity main = start(open, MainActivity.class, shadowOf(list).getNextStartedActivity());
		pageOf(main, "A002", "卧室");
		MainActivityTest.runPolling(services);
		// A002's reading is expected to show as N/A.
		waitFor("卧室's stale reading", () -> text(page(main, "A002"), R.id.pm_text).equals("N/A"));

		// After logging out, alert's main page must show its own device A003 and its reading (25℃,
		// 40%), not test's devices.
		MainActivity next = logIn(logOut(main), "alert");
		pageOf(next, "A003", "书房");
		MainActivityTest.runPolling(services);
		waitFor("书房's reading", () -> text(page(next, "A003"), R.id.temp_text1).equals("25℃"));
		assertEquals("40%", text(page(next, "A003"), R.id.damp_text1));
	}

	@Test
	public void aUserWithNoDeviceSeesAnEmptyListAndBackOffersLogout() throws Exception {
		FragmentDeviceList list = testsDeviceList();
		// tab_list_b switches to the purifier tab, whose list is created only then, hence the null
		// check below.
		list.findViewById(R.id.tab_list_b).performClick();
		DeviceListTest.settle("test's purifiers", () -> list.findViewById(R.id.listView_cleanlist) != null
				&& ((ListView) list.findViewById(R.id.listView_cleanlist)).getCount() == 2);
		// Back from the list returns to the main screen on A001.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		MainActivity main = start(open, MainActivity.class, shadowOf(list).getNextStartedActivity());
		pageOf(main, "A001", "客厅");

		MainActivity next = logIn(logOut(main), "nodev");
		// With no device, main finishes itself and opens the device list instead.
		waitFor("nodev's device list", next::isFinishing);
		FragmentDeviceList empty = start(open, FragmentDeviceList.class, shadowOf(next).getNextStartedActivity());
		// The empty list first shows a prompt to scan a device's code; it must be dismissed before
		// the list is read.
		DeviceListTest.dialog("请扫描设备底部二维码添加设备").dismiss();
		assertEquals(0, ((ListView) empty.findViewById(R.id.listView_looklist)).getCount());
		empty.findViewById(R.id.tab_list_b).performClick();
		DeviceListTest.settle("nodev's purifiers tab", () -> empty.findViewById(R.id.listView_cleanlist) != null);
		assertEquals(0, ((ListView) empty.findViewById(R.id.listView_cleanlist)).getCount());
		// Back on an empty list offers a dialog whose button is 退出登录 rather than returning to
		// main.
		empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		View logout = DeviceListTest.dialog("请选择您的操作").findViewById(R.id.push_callbutton);
		assertEquals("退出登录", ((TextView) logout).getText().toString());
	}
}
