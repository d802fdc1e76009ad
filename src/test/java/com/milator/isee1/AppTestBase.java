package com.milator.isee1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import isee.server.IseeServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** Starts the stand-in server once, resets its data before each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static IseeServer server;
	Application app;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = IseeServer.start(0, new File("stubs/server"));
			System.setProperty("isee.domain", "http://127.0.0.1:" + server.port() + "/isee/appneed/");
		}
		server.reset();
		app = RuntimeEnvironment.getApplication();
		// granted at install time on a device for targetSdk 22
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// as on a phone, so the players' orientation listeners register
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** This device's id, as the app reads it for the session check and the login. */
	void device(String deviceId) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
	}

	/** A seeded user stored as logged in on the device the server has bound to them. */
	void loggedIn(String usernamex, String type, String deviceId) {
		Funcs.setUsr(app, usernamex, type);
		device(deviceId);
	}

	<T extends Activity> T open(Class<T> page, String... extras) {
		Intent intent = new Intent(app, page);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Runs the main looper until the worker threads' results have arrived and the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next screen the activity starts and returns its intent. */
	static Intent nextPage(Activity activity) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen the intent names, as the app starts it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) {
		try {
			Class<T> page = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(page, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the view showing this word: the app's buttons that carry an onClick and no id. */
	static void tap(Activity page, String word) {
		showing(page.getWindow().getDecorView(), word).performClick();
	}

	private static View showing(View v, String word) {
		CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (v.hasOnClickListeners() && shown != null && word.contentEquals(shown)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = showing(((ViewGroup) v).getChildAt(i), word);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the badge shown over the view (drawn above it), null when it has none. */
	static String badge(View target) {
		ViewGroup corner = (ViewGroup) target.getParent();
		for (int i = 0; i < corner.getChildCount(); i++) {
			View b = corner.getChildAt(i);
			if (b instanceof BadgeView && b.isShown() && b.getZ() > target.getZ()) {
				return ((TextView) b).getText().toString();
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String pageOf(Intent intent) {
		return intent.getComponent().getClassName().replace("com.milator.isee1.", "");
	}
}
