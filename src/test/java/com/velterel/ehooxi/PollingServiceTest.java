package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;

import com.velvidex.dev_device;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** pollingService keeps AlwaysList.devicelist fresh. */
public class PollingServiceTest extends CloudTest {

	/**
	 * Runs the service for the devices (in that order) until done holds, with the main screen on
	 * page shown; the cloud is asked for the ids as in asked.
	 */
	private static void poll(String what, BooleanSupplier done, int shown, String asked, String... ids) throws Exception {
		AlwaysList.listClear();
		MainActivity.isMainActivity = true;
		MainActivity.maincurrentNO = shown;
		for (String id : ids) {
			dev_device device = new dev_device();
			device.setDeviceId(id);
			AlwaysList.deviceidlist.add(device);
		}
		AlwaysList.deviceid_str = asked;
		AlwaysList.isLogIn = false;
		pollingService.count = 0;
		pollingService.isRunServer = true;
		ServiceController<pollingService> service = Robolectric.buildService(pollingService.class).create().startCommand(0, 1);
		try {
			waitFor(what, done);
		} finally {
			MainActivityTest.stopPolling(Collections.singletonList(service));
		}
	}

	@Test
	public void devicelistFollowsTheOrderOfDeviceidlist() throws Exception {
		// the cloud answers in the order asked, which is not the list's order
		poll("the first poll", () -> AlwaysList.devicelist.size() == 2, 0, "A001,A002", "A002", "A001");
		assertEquals("A002", AlwaysList.devicelist.get(0).getdeviceId());
		assertEquals("A001", AlwaysList.devicelist.get(1).getdeviceId());
	}

	/** A004 has no reading, so A003, shown on the main screen's page 1, is devicelist's entry 0. */
	@Test
	public void theShownDevicesReadingReplacesItsOwnEntry() throws Exception {
		poll("A003's own refresh", () -> AlwaysList.devicelistbyid != null && AlwaysList.devicelist.size() == 1
				&& AlwaysList.devicelist.get(0) == AlwaysList.devicelistbyid, 1, "A004,A003", "A004", "A003");
		assertEquals("A003", AlwaysList.devicelist.get(0).getdeviceId());
	}
}
