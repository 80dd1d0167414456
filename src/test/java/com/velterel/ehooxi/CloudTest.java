package com.velterel.ehooxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import cloud.CloudServer;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that talk to the cloud: a fresh stand-in from stubs/cloud-seed.json on the
 * port of the manifest's AlwaysList.head for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

	protected static CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		String head = RuntimeEnvironment.getApplication().getPackageManager()
				.getApplicationInfo("com.velterel.ehooxi", PackageManager.GET_META_DATA).metaData.getString(AlwaysList.head);
		cloud = CloudServer.fromFile("stubs/cloud-seed.json");
		cloud.start(new URL(head).getPort());
		AlwaysList.httpHeadUrl = head;
		AlwaysList.msg_httpHeader = head + "/v1/api/userMsg";
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/** Runs the main looper until cond holds; fails after 60 s (a new sandbox on a busy machine is slow). */
	protected static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
