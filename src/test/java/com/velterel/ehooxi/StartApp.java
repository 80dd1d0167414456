/*
 * Starts the app from splashScreen and follows it as the system would. Each service the app asks
 * for is built and given one start command, and each activity it asks for is built, set up and
 * made current. The run ends after 8 seconds in which no new activity starts. The last screen's
 * texts are then printed, and in native graphics mode its window is also saved as
 * target/start.png.
 */
package com.velterel.ehooxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowApplication;

/**
 * The README's start: the cloud stand-in with its seed, then splashScreen as the launcher opens
 * it. Robolectric plays the host: it starts each activity and service the app asks for, and at the
 * end it prints the texts of the screen the app landed on and, with native graphics
 * (-Drobolectric.graphicsMode=NATIVE), saves a screenshot of it. Not part of the test run.
 */
public class StartApp extends CloudTest {

	@Test
	public void start() throws Exception {
		Activity current = Robolectric.buildActivity(splashScreen.class).setup().get();
		System.out.println("started " + current.getClass().getName());
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		// Each new activity resets this deadline, so the loop stops only after 8 seconds on one
		// screen; started services do not reset it.
		long quiet = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < quiet) {
			// Advancing the looper by 100 ms and sleeping 50 ms of real time gives background
			// threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			Intent service = host.getNextStartedService();
			if (service != null) {
				// Loads the class the intent names; asSubclass throws if it is not a Service.
				Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(type, service).create().startCommand(0, 1);
				System.out.println("started " + type.getName());
			}
			Intent next = host.getNextStartedActivity();
			// Intents without a component, such as implicit ones, are skipped.
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// The screen before is left as it is, not paused or destroyed; only the newest one
				// is printed and drawn.
				current = Robolectric.buildActivity(type, next).setup().get();
				System.out.println("started " + type.getName());
				quiet = System.currentTimeMillis() + 8000;
			}
		}
		View root = current.getWindow().getDecorView();
		System.out.println("landed on " + current.getClass().getName() + "; it shows:");
		printTexts(root);
		// Only native graphics draw real pixels, so in any other mode no screenshot is saved.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			return;
		}
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// Relative to the working directory; FileOutputStream throws if the target folder does not
		// exist there.
		File file = new File("target/start.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + file);
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint, so empty form fields print their prompt
			// instead.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		// The instanceof test comes first in the condition, so leaf views run no iteration and are
		// never cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
