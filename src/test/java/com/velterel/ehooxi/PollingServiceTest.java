package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;

import com.velvidex.dev_device;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Job 10: pollingService keeps AlwaysList.devicelist fresh. */
public class PollingServiceTest extends CloudTest {

	private static dev_device device(String id) {
		dev_device device = new dev_device();
		device.setDeviceId(id);
		return device;
	}

	@Test
	public void devicelistFollowsTheOrderOfDeviceidlist() throws Exception {
		AlwaysList.listClear();
		AlwaysList.deviceidlist.add(device("A002"));
		AlwaysList.deviceidlist.add(device("A001"));
		// the cloud answers in the order asked, which is not the list's order
		AlwaysList.deviceid_str = "A001,A002";
		AlwaysList.isLogIn = false;
		pollingService.count = 0;
		pollingService.isRunServer = true;
		ServiceController<pollingService> service = Robolectric.buildService(pollingService.class).create().startCommand(0, 1);
		try {
			waitFor("the first poll", () -> AlwaysList.devicelist.size() == 2);
		} finally {
			MainActivityTest.stopPolling(Collections.singletonList(service));
		}
		assertEquals("A002", AlwaysList.devicelist.get(0).getdeviceId());
		assertEquals("A001", AlwaysList.devicelist.get(1).getdeviceId());
	}
}
