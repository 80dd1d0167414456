/*
 * Fills in ServiceActivity's feedback form for user 101 and checks what reaches cloud.feedback. An
 * empty name or blank content is refused with a toast and nothing is posted. A full form is posted
 * together with the user id, after which the screen finishes.
 */
package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The customer service screen posts feedback to the cloud. */
public class ServiceActivityTest extends CloudTest {

	private ActivityController<ServiceActivity> controller;
	private ServiceActivity activity;

	@Before
	public void openScreen() {
		ServiceActivity.serviceUserid = "101";
		controller = Robolectric.buildActivity(ServiceActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeScreen() {
		controller.pause().stop().destroy();
	}

	/**
	 * Sets all three fields, then presses send. Nothing here waits, so callers wait for any
	 * background post themselves.
	 */
	private void send(String name, String mail, String content) {
		((EditText) activity.findViewById(R.id.name_edittext)).setText(name);
		((EditText) activity.findViewById(R.id.mail_edittext)).setText(mail);
		((EditText) activity.findViewById(R.id.content_edittext)).setText(content);
		activity.findViewById(R.id.senduserfeedback_button).performClick();
	}

	@Test
	public void emptyNameOrContentIsRefused() throws Exception {
		send("", "a@b.c", "滤网怎么换");
		assertEquals("姓名和内容不能为空", ShadowToast.getTextOfLatestToast());
		// Content made only of spaces counts as empty too.
		send("张三", "a@b.c", "   ");
		assertEquals("姓名和内容不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any background post 200 ms and runs what it queued on the main looper before
		// checking that the cloud received nothing.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertTrue(cloud.feedback.isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void validFeedbackReachesTheCloudAndClosesTheScreen() throws Exception {
		send("张三", "a@b.c", "滤网怎么换");
		waitFor("screen closed", () -> activity.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Exactly one post: a single press sends the feedback once.
		assertEquals(1, cloud.feedback.size());
		JSONObject posted = cloud.feedback.get(0);
		assertEquals("张三", posted.getString("name"));
		assertEquals("a@b.c", posted.getString("mail"));
		assertEquals("滤网怎么换", posted.getString("content"));
		assertEquals("101", posted.getString("userId"));
	}
}
