/*
 * Opens MessageActivity for user 101 against the cloud that CloudTest provides and checks how its
 * list shows, marks read, deletes and clears messages. Each change is checked both on screen and
 * in the cloud's own copy, read back through cloudMessages. The seed gives the user two messages,
 * and only the first is unread. Every test goes through open, which sets the controller, activity
 * and list fields that text, confirm and closeScreen use.
 */
package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.http.PollingGet;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message list, read marks, delete, clear all and the pushed-message dialog. */
public class MessageActivityTest extends CloudTest {

	/**
	 * Colours of a row's number text for an unread and a read message, compared with
	 * getCurrentTextColor.
	 */
	private static final int UNREAD = Color.parseColor("#FFCAE94D");
	private static final int READ = Color.parseColor("#ffB1FCDE");

	private ActivityController<MessageActivity> controller;
	private MessageActivity activity;
	private ListView list;

	@Before
	public void reset() {
		MessageActivity.messageUserid = "101";
		// MmItemList is static and would otherwise still hold rows from an earlier test.
		MessageAdapter.MmItemList.clear();
		// as on the first opening in a process
		MessageActivity.context = null;
	}

	@After
	public void closeScreen() {
		controller.pause().stop().destroy();
	}

	private void open(Intent intent) {
		controller = Robolectric.buildActivity(MessageActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView_messagelist);
	}

	/**
	 * The seed holds two messages, so two rows mean the fetch has answered.
	 */
	private void openList() throws Exception {
		open(new Intent());
		waitFor("messages listed", () -> list.getCount() == 2);
	}

	private TextView text(int row, int id) {
		// Idles 100 ms of main-looper time first, so the list has rebound its rows after any
		// change before a row view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	/** Presses the positive button of the dialog on screen. */
	private void confirm() {
		// The newest dialog of any class; its positive button has id push_callbutton.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.push_callbutton).performClick();
	}

	/** The user's messages as the cloud holds them now. */
	private static JSONArray cloudMessages() throws Exception {
		// Asks the cloud directly with the app's GET helper; the reply's data array holds the
		// user's messages.
		return new JSONObject(new PollingGet().sendGet(AlwaysList.msg_httpHeader
				+ "/getMsgByUserid?userid=101")).getJSONArray("data");
	}

	@Test
	public void listShowsMessagesAndATapMarksOneRead() throws Exception {
		openList();
		assertEquals("1", text(0, R.id.textnumber).getText().toString());
		assertEquals("请及时更换净化器滤网", text(0, R.id.textcontent).getText().toString());
		assertEquals("2026-12-01 09:00:00", text(0, R.id.textctime).getText().toString());
		assertEquals(UNREAD, text(0, R.id.textnumber).getCurrentTextColor());
		assertEquals("服务升级完成", text(1, R.id.textcontent).getText().toString());
		assertEquals(READ, text(1, R.id.textnumber).getCurrentTextColor());

		// The row turns read on screen at once. The cloud's flag becomes 1 only after a background
		// request, so it is polled.
		list.getChildAt(0).findViewById(R.id.messagelistitem_relative_bg).performClick();
		assertEquals(READ, text(0, R.id.textnumber).getCurrentTextColor());
		waitFor("message 1 read at the cloud",
				() -> { try { return cloudMessages().getJSONObject(0).getString("flag").equals("1"); }
					catch (Exception e) { return false; } });

		// the list redraws after another row is deleted: the tapped one stays read
		list.getChildAt(1).findViewById(R.id.removemessagebutton).performClick();
		confirm();
		waitFor("message 2 deleted", () -> list.getCount() == 1);
		assertEquals(READ, text(0, R.id.textnumber).getCurrentTextColor());
	}

	@Test
	public void deleteOneRemovesItHereAndAtTheCloud() throws Exception {
		openList();
		list.getChildAt(0).findViewById(R.id.removemessagebutton).performClick();
		confirm();
		waitFor("message deleted", () -> list.getCount() == 1);
		assertEquals("服务升级完成", text(0, R.id.textcontent).getText().toString());
		JSONArray left = cloudMessages();
		assertEquals(1, left.length());
		assertEquals("2", left.getJSONObject(0).getString("id"));
	}

	@Test
	public void aFailedFetchKeepsTheListShown() throws Exception {
		openList();
		// MmItemList is not cleared between the two openings, so the rows from the first fetch are
		// the two that the second openList counts while the cloud is down.
		controller.pause().stop().destroy();
		cloud.stop();
		openList();
		// waitFor serves as a plain 1.5-second wait, time for the failed fetch to answer; the two
		// rows must still be shown afterwards.
		long end = System.currentTimeMillis() + 1500;
		waitFor("the failed fetch answered", () -> System.currentTimeMillis() > end);
		assertEquals(2, list.getCount());
		assertEquals("服务升级完成", text(1, R.id.textcontent).getText().toString());
	}

	@Test
	public void clearAllEmptiesTheListAndTheCloud() throws Exception {
		openList();
		// Clear-all asks for confirmation first; only then are the list and the cloud emptied.
		activity.findViewById(R.id.clearmessage_button).performClick();
		confirm();
		waitFor("list cleared", () -> list.getCount() == 0);
		assertEquals(0, cloudMessages().length());
	}

	@Test
	public void pushedMessageDialogCallsTheServicePhone() throws Exception {
		// The push extra makes the screen open a dialog with that text; confirming it calls the
		// service number.
		open(new Intent().putExtra("push", "您的滤网需要更换"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的滤网需要更换",
				((TextView) dialog.findViewById(R.id.pushmessage)).getText().toString());
		confirm();
		// The call starts in the background; peek waits for it without consuming the intent that
		// the next line reads.
		waitFor("call started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}
}
