/*
 * Starts splashScreen under Robolectric and checks which screen it opens after its delay. That
 * screen depends on the login state saved in auto_pref and on whether the user has devices in the
 * cloud seed. The static helpers launch, start and closeAll are also used by LoginTest. Every
 * controller they build goes into a caller-owned list, which closeAll tears down newest first.
 */
package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peltavia.FragmentDeviceList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** splashScreen opens Login, Main or the device list after its 3 s. */
public class LaunchTest extends CloudTest {

	private final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

	@Before
	public void resetState() {
		AlwaysList.listClear();
		// CloudTest's @Before, which JUnit runs first, already set this; blanking it lets the
		// fresh-install test see splashScreen set it again.
		AlwaysList.msg_httpHeader = "";
	}

	@After
	public void closeScreens() {
		closeAll(open);
	}

	/** Saves the login state that MainActivity leaves behind for the user. */
	static void loggedIn(String userid) {
		// Here isLogIn false marks a logged-in user; LoginTest expects true after logout.
		RuntimeEnvironment.getApplication().getSharedPreferences("auto_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogIn", false).putString("userid", userid).commit();
	}

	/**
	 * Starts the app at splashScreen, runs the main looper until ready holds, then moves past the
	 * 3 s and returns the intent of the screen the splash opened.
	 */
	static Intent launch(List<ActivityController<?>> open, BooleanSupplier ready) throws Exception {
		ActivityController<splashScreen> splash = Robolectric.buildActivity(splashScreen.class).setup();
		open.add(splash);
		// waitFor does not move the looper's clock, so the splash delay only starts counting with
		// the idleFor calls below.
		waitFor("the splash's answers", ready);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash.get()).peekNextStartedActivity());
		// 2900 + 100 ms: nothing is opened before 2.9 s, and a screen has been opened by 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.get().isFinishing());
		return shadowOf(splash.get()).getNextStartedActivity();
	}

	static <T extends android.app.Activity> T start(List<ActivityController<?>> open, Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		open.add(controller);
		return controller.get();
	}

	static void closeAll(List<ActivityController<?>> open) {
		// Newest first, so a screen opened from another is torn down before it; clear then lets
		// the list be reused.
		Collections.reverse(open);
		for (ActivityController<?> controller : open) {
			controller.pause().stop().destroy();
		}
		open.clear();
	}

	@Test
	public void freshInstallOpensLogin() throws Exception {
		Intent next = launch(open, () -> true);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AlwaysList.httpHeadUrl + "/v1/api/userMsg", AlwaysList.msg_httpHeader);
	}

	@Test
	public void loggedInWithDevicesOpensMainAndStartsPolling() throws Exception {
		loggedIn("101");
		// Waits until the splash has filled the hidden-PM list from the cloud's answer.
		Intent next = launch(open, () -> !AlwaysList.isNoShowPmDeviceIdList.isEmpty());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("A001,A002", AlwaysList.deviceid_str);
		assertEquals(Arrays.asList("A002"), AlwaysList.isNoShowPmDeviceIdList);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(pollingService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void loggedInWithoutDevicesOpensTheDeviceList() throws Exception {
		loggedIn("102");
		// flag reaches 0 for a user with no devices, and then no polling service is started.
		Intent next = launch(open, () -> ((splashScreen) open.get(0).get()).flag == 0);
		assertEquals(FragmentDeviceList.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
