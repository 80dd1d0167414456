/*
 * Drives FragmentDeviceList under Robolectric against the local cloud server that CloudTest
 * starts. Each test saves a user id in the auto_pref preferences and builds the screen. It then
 * polls the main looper until the expected rows, toast or dialog appear. The tab fragments,
 * adapters and AlwaysList keep their lists and tasks in static fields that outlive any one screen,
 * so reset stops and empties them before each test. The settle-based helpers advance the looper's
 * clock while waiting, so both delayed handler messages and the server's replies get processed.
 * The QR test also drives CaptureActivity with a generated camera frame.
 */
package com.peltavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tool.loadingUtil;
import com.velterel.ehooxi.AlwaysList;
import com.velterel.ehooxi.CaptureActivity;
import com.velterel.ehooxi.CloudTest;
import com.velterel.ehooxi.LoginActivity;
import com.velterel.ehooxi.MainActivity;
import com.velterel.ehooxi.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device list: both tabs against the cloud stand-in, and the QR scanner. */
public class DeviceListTest extends CloudTest {

	/**
	 * Set by open, which every test here calls, so close can always tear it down.
	 */
	private ActivityController<FragmentDeviceList> controller;
	private FragmentDeviceList activity;

	@Before
	public void reset() {
		TabLookDeviceFm.look_stoptask();
		TabCleanDeviceFm.clean_stoptask();
		TabLookDeviceFm.lookflag = false;
		TabLookDeviceFm.boolList.clear();
		LookAdapter.lmItemList.clear();
		CleanAdapter.cmItemList.clear();
		TabCleanDeviceFm.onoroff.clear();
		TabCleanDeviceFm.puridlist.clear();
		AlwaysList.listClear();
		// loaded by the splash screen before the list opens
		AlwaysList.isNoShowPmDeviceIdList.add("A002");
		// Clears toasts from earlier tests, so toast() can only match one shown in this test.
		ShadowToast.reset();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	private void open(String userid) throws Exception {
		// commit writes synchronously, so the user id is stored before setup runs the activity's
		// onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("auto_pref", 0).edit()
				.putString("userid", userid).commit();
		// setup takes the activity through create, start, resume and visible, so whatever those
		// callbacks start is under way once open returns.
		controller = Robolectric.buildActivity(FragmentDeviceList.class).setup();
		activity = controller.get();
	}

	/** waitFor that also moves the main looper's clock (delayed handler messages, layout). */
	public static void settle(String what, final BooleanSupplier cond) throws Exception {
		waitFor(what, () -> {
			// Each check first advances the main looper by 50 ms, so handler posts delayed by the
			// screens run, while waitFor also sleeps between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.getAsBoolean();
		});
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private View row(int i) {
		// Always a row of the monitor list, and getChildAt counts only the rows currently laid
		// out.
		return list(R.id.listView_looklist).getChildAt(i);
	}

	private void rows(int id, final int n) throws Exception {
		// The list may not be inflated yet, hence the null check; the wait ends only at exactly n
		// rows.
		settle(n + " rows", () -> list(id) != null && list(id).getChildCount() == n);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void toast(final String text) throws Exception {
		// Only the latest toast is compared, so a later toast with other text would hide this one.
		settle("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static Dialog dialog(final String message) throws Exception {
		// a loading dialog may be the latest one for a moment; it has no message view
		settle("dialog " + message, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.pushmessage) != null
				&& message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pushmessage)));
		return ShadowDialog.getLatestDialog();
	}

	private Intent startedScan(int button) {
		// The click must start CaptureActivity for a result; its intent is returned so the result
		// can be delivered against that same request.
		activity.findViewById(button).performClick();
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		return scan;
	}

	@Test
	public void monitorRowsShowOnlineOfflineAndHiddenPm() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		assertEquals("客厅", text(row(0), R.id.textviewroomname));
		assertEquals("35μg/m³", text(row(0), R.id.textviewpm));
		// Checks which drawable each row's background came from: wifi for row 0, nowifi for row 1.
		assertEquals(R.drawable.wifi, shadowOf(row(0).findViewById(R.id.imageviewdevice).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.nowifi, shadowOf(row(1).findViewById(R.id.imageviewdevice).getBackground()).getCreatedFromResId());
		// Row 1 is A002, which reset put on the hidden list, so its PM2.5 reads N/A.
		assertEquals("N/A", text(row(1), R.id.textviewpm));
		assertEquals("0 mg/m³", text(row(1), R.id.textviewjq));
	}

	@Test
	public void tapOnRowOpensMainAtThatDevice() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		list(R.id.listView_looklist).performItemClick(row(1), 1, 1);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The tapped position is handed over through the static select_position, and the list
		// screen finishes.
		assertEquals(1, MainActivity.select_position);
		assertTrue(activity.isFinishing());
	}

	/** The scanner decodes a camera preview frame holding a QR code; the list adds what it read. */
	@Test
	public void addMonitorByScan() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		Intent scan = startedScan(R.id.addlook);
		// The list is paused and stopped, as it would be under the scanner.
		controller.pause().stop();
		ActivityController<CaptureActivity> cc = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
		CaptureActivity capture = cc.get();
		// surfaceCreated is called by hand so the capture screen sets up its camera, which the
		// test then reads from its camera field.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is square, height by height, so it fits in the frame when the preview is at
		// least as wide as it is high.
		BitMatrix qr = new QRCodeWriter().encode("A004", BarcodeFormat.QR_CODE, size.height, size.height);
		// A YUV 4:2:0 preview frame holds width times height luma bytes plus half that again for
		// chroma; for example, 640 by 480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only luma is written: dark modules get 16 and everything else, including columns
				// right of the code, gets 235; chroma stays zero.
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 16 : 235);
			}
		}
		// Hands the frame to the capture screen's preview callback, which decodes it and finishes
		// with the result.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("A004", result.getStringExtra("result"));
		cc.pause().stop().destroy();

		// the list screen was stopped under the scanner: it starts again before the result comes
		controller.restart();
		// The result goes in before resume, the order Android uses for onActivityResult.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, result);
		controller.resume();
		toast("添加成功");
		// Once the cloud accepts the new id, it is appended to the comma-joined id list.
		settle("A004 listed", () -> AlwaysList.deviceid_str.equals("A001,A002,A004"));
		// A001 is already listed, so scanning it again is refused with the already-added toast.
		shadowOf(activity).receiveResult(startedScan(R.id.addlook), Activity.RESULT_OK,
				new Intent().putExtra("result", "A001"));
		toast("此设备已添加");
	}

	@Test
	public void renameRefusesEmptyAndLongNamesAndSavesAValidOne() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		View edit = row(0).findViewById(R.id.editlookbutton);
		EditText name = (EditText) row(0).findViewById(R.id.textviewroomname);
		// The first click opens the name for editing; each later click tries to save what the
		// field holds.
		edit.performClick();
		name.setText("");
		edit.performClick();
		toast("不能为空");
		// Eleven characters, one over the ten allowed.
		name.setText("12345678901");
		edit.performClick();
		toast("设备名称不能大于10个字符");
		name.setText("主卧");
		edit.performClick();
		// The cloud's answer shows up first as the new name in AlwaysList.deviceidlist, and then
		// the list is redrawn.
		settle("name saved", () -> "主卧".equals(AlwaysList.deviceidlist.get(0).getShowName()));
		rows(R.id.listView_looklist, 2);
		assertEquals("主卧", text(row(0), R.id.textviewroomname));
	}

	@Test
	public void renameSavesTheRowBeingEditedAndShowsTheNameThere() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		View edit = row(0).findViewById(R.id.editlookbutton);
		edit.performClick();
		((EditText) row(0).findViewById(R.id.textviewroomname)).setText("主卧");
		// another row's button while row 0 is being edited
		row(1).findViewById(R.id.editlookbutton).performClick();
		// Saves row 0's edit after row 1's button was pressed in between.
		edit.performClick();
		// row 1 is drawn again (a scroll) before the cloud's answer is shown
		list(R.id.listView_looklist).getAdapter().getView(1, row(1), list(R.id.listView_looklist));
		// The wait ends on either outcome, so the asserts below decide which row got the name.
		waitFor("the answer shown", () -> "主卧".equals(text(row(1), R.id.textviewroomname))
				|| "主卧".equals(AlwaysList.deviceidlist.get(0).getShowName()));
		assertEquals("卧室", text(row(1), R.id.textviewroomname));
		assertEquals("主卧", text(row(0), R.id.textviewroomname));
	}

	@Test
	public void deleteOneRow() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		row(1).findViewById(R.id.rlookemove).performClick();
		// Deleting waits for confirmation in a dialog; push_callbutton is its confirm button.
		dialog("是否删除").findViewById(R.id.push_callbutton).performClick();
		settle("A002 gone", () -> AlwaysList.deviceidlist.size() == 1);
		rows(R.id.listView_looklist, 1);
		assertEquals("客厅", text(row(0), R.id.textviewroomname));
	}

	@Test
	public void editModeDeletesTheSelectedRows() throws Exception {
		open("101");
		rows(R.id.listView_looklist, 2);
		// managedevice toggles edit mode: the delete button appears and its own label changes to
		// 放弃.
		activity.findViewById(R.id.managedevice).performClick();
		settle("edit mode", () -> activity.findViewById(R.id.dellook).getVisibility() == View.VISIBLE);
		assertEquals("放弃", ((TextView) activity.findViewById(R.id.managedevice)).getText().toString());
		rows(R.id.listView_looklist, 2);
		// In edit mode an item click marks the row for deletion instead of opening it.
		list(R.id.listView_looklist).performItemClick(row(0), 0, 0);
		list(R.id.listView_looklist).performItemClick(row(1), 1, 1);
		activity.findViewById(R.id.dellook).performClick();
		dialog("是否删除").findViewById(R.id.push_callbutton).performClick();
		// the refetched list is empty
		dialog("请扫描设备底部二维码添加设备");
		assertEquals(0, LookAdapter.lmItemList.size());
	}

	@Test
	public void backWithNoDeviceOffersLogout() throws Exception {
		// User 102 has no devices, so the screen opens with the prompt to scan one.
		open("102");
		dialog("请扫描设备底部二维码添加设备").dismiss();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back on an empty list offers a choice of actions, whose call button reads 退出登录.
		View logout = dialog("请选择您的操作").findViewById(R.id.push_callbutton);
		assertEquals("退出登录", ((TextView) logout).getText().toString());
		logout.performClick();
		settle("login opened", () -> {
			// peek leaves the intent in place, so repeated polling does not consume it.
			Intent next = shadowOf(activity).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}

	@Test
	public void listFailureIsToldAndTheLoadingCloses() throws Exception {
		// Stopping the server first makes the first list request fail.
		cloud.stop();
		open("101");
		toast("连接失败");
		// loadingDialog is static, so the test can read it directly.
		assertFalse(loadingUtil.loadingDialog.isShowing());
	}

	@Test
	public void purifierTabListsThePurifiers() throws Exception {
		open("101");
		// Switches to the purifier tab, which has its own list.
		activity.findViewById(R.id.tab_list_b).performClick();
		rows(R.id.listView_cleanlist, 2);
		View first = list(R.id.listView_cleanlist).getChildAt(0);
		assertEquals("净化器一", text(first, R.id.cleanitemname));
		// The state line shows power, mode and speed from the switch states that CloudHttpTest
		// checks, plus 报警 for the second purifier, whose warning is 1.
		assertEquals("开机  模式:1  风速:2", text(first, R.id.cleanitemstate));
		assertEquals("关机  模式:2  风速:1  报警", text(list(R.id.listView_cleanlist).getChildAt(1), R.id.cleanitemstate));
	}

	@Test
	public void firstPurifierAddedByScanIsListed() throws Exception {
		// User 103 starts without purifiers.
		open("103");
		activity.findViewById(R.id.tab_list_b).performClick();
		// addclean exists only once the purifier tab is laid out.
		settle("the purifiers tab", () -> activity.findViewById(R.id.addclean) != null);
		Intent scan = startedScan(R.id.addclean);
		// the list screen is stopped under the scanner and starts again before the result comes
		controller.pause().stop().restart();
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "P003"));
		controller.resume();
		toast("添加成功");
		rows(R.id.listView_cleanlist, 1);
		assertEquals("净化器三", text(list(R.id.listView_cleanlist).getChildAt(0), R.id.cleanitemname));
	}
}
