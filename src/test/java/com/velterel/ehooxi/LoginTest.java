/*
 * Covers login and logout end to end. The app is launched through splashScreen with LaunchTest's
 * helpers, and the login form is filled and submitted against the local cloud server. A later
 * launch then shows whether the login state was saved or cleared. AlwaysList's user fields and
 * MainActivity.timestart are static, so they are reset before each test.
 */
package com.velterel.ehooxi;

import static com.velterel.ehooxi.LaunchTest.launch;
import static com.velterel.ehooxi.LaunchTest.loggedIn;
import static com.velterel.ehooxi.LaunchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login through the app's start, and logout from the main menu. */
public class LoginTest extends CloudTest {

	private final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

	@Before
	public void resetState() {
		AlwaysList.listClear();
		AlwaysList.user_name = "";
		AlwaysList.user_password = "";
		// timestart is static, so a value left by an earlier test is cleared.
		MainActivity.timestart = false;
	}

	@After
	public void closeScreens() {
		LaunchTest.closeAll(open);
	}

	private LoginActivity openLogin() throws Exception {
		// With nothing saved, the splash opens LoginActivity, which start builds from that intent.
		return start(open, LoginActivity.class, launch(open, () -> true));
	}

	static void login(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void loginOpensMainAndTheNextLaunchGoesStraightThere() throws Exception {
		LoginActivity login = openLogin();
		login(login, "test", "123456");
		// The login screen finishes only after the cloud accepts the credentials.
		waitFor("login", login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals("101", main.getStringExtra("userid"));
		// The extras carry the user id, a code and the name typed in.
		assertEquals("c101", main.getStringExtra("code"));
		assertEquals("test", main.getStringExtra("username"));
		assertEquals("test", AlwaysList.user_name);
		assertEquals("123456", AlwaysList.user_password);
		start(open, MainActivity.class, main);
		// Closing everything leaves only the saved preferences, so the next launch shows what
		// login stored.
		LaunchTest.closeAll(open);

		Intent next = launch(open, () -> true);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordStaysWithItsMessage() throws Exception {
		LoginActivity login = openLogin();
		login(login, "test", "654321");
		// Waits on the refusal toast, since a wrong password is only known once the cloud replies.
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldSendsNothing() throws Exception {
		LoginActivity login = openLogin();
		login(login, "test", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		// A username of a single space counts as empty too.
		login(login, " ", "123456");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		// a request sent anyway would be answered in a few ms with another toast or a new screen
		long end = System.currentTimeMillis() + 500;
		waitFor("half a second", () -> System.currentTimeMillis() > end);
		// Two toasts in all, both from the local refusal.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logoutFromTheMenuReturnsToLoginAndStaysLoggedOut() throws Exception {
		loggedIn("101");
		MainActivity main = start(open, MainActivity.class,
				launch(open, () -> !AlwaysList.isNoShowPmDeviceIdList.isEmpty()));
		ListView menu = (ListView) main.findViewById(R.id.systemlist);
		// Position 4 of the system menu is logout; getView builds that row so the click has a
		// view.
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.push_callbutton).performClick();
		assertTrue(main.isFinishing());
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logout sets isLogIn to true, the opposite of what loggedIn stores.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("auto_pref", Context.MODE_PRIVATE)
				.getBoolean("isLogIn", false));
		LaunchTest.closeAll(open);

		// A new launch after logout goes back to LoginActivity.
		Intent next = launch(open, () -> true);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
