/*
 * Tests the player screens against the test server. A student opens the first past homework, sees
 * the teacher's remark and scores, and likes, bookmarks and shares it. A second visit counts
 * another view but refuses a second like. fullScreenAndLeave is shared with other tests to check
 * that any player restores its layout when destroyed and stops its ticks, timer and sensor
 * listener.
 */
package com.milator.isee1;

import static com.milator.isee1.HomeworkTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BofangTest extends AppTestBase {

	private Intent excellentWork() {
		HomeworkPastActivity excellent = open(HomeworkPastActivity.class);
		tapRow(excellent, 0);
		return nextPage(excellent);
	}

	/**
	 * Counts the server's reactions of one fortype by student 13800000001 on submission 201.
	 */
	private int reactions(String fortype) {
		int n = 0;
		for (Map<String, String> r : server.rows("reactions")) {
			if (r.get("usernamex").equals("13800000001") && r.get("idx").equals("201") && r.get("fortype").equals(fortype)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void studentSeesTheGradeLikesBookmarksAndSharesOnce() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		Intent work = excellentWork();
		Map<String, String> submission = server.rows("submissions").get(0);
		BofangActivity bofang = follow(work);
		assertEquals("老师评语：动作很标准，继续保持", ((TextView) bofang.findViewById(R.id.lspy)).getText().toString());
		String scores = ((TextView) bofang.findViewById(R.id.lspyxj)).getText().toString();
		assertTrue(scores, scores.startsWith("完成度：5\n规范性：5") && scores.endsWith("星 级：5星"));
		// Opening the screen raises the submission's cai by one off the main thread, hence the
		// wait.
		waitUntil(() -> submission.get("cai").equals("11"));

		bofang.findViewById(R.id.ding2).performClick();
		waitUntil(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		bofang.findViewById(R.id.cang2).performClick();
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		bofang.findViewById(R.id.fx2).performClick();
		// Read without waiting: the chooser is started within the click itself.
		Intent share = shadowOf(bofang).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(work.getStringExtra("pic")));

		BofangActivity again = follow(work);
		waitUntil(() -> submission.get("cai").equals("12"));
		again.findViewById(R.id.ding2).performClick();
		waitUntil(() -> "您已经点过赞了！".equals(ShadowToast.getTextOfLatestToast()));
		// After two visits and two like taps, one reaction each of fortype 1 and 3 is stored.
		assertEquals(1, reactions("1"));
		assertEquals(1, reactions("3"));
	}

	/**
	 * Reads a declared field by reflection, whatever its access.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Full screen by the button, then by the turn to landscape; back to portrait; then the screen is left with a
	 * progress tick queued: the video gets its height back, and no tick, timer or orientation listener runs on. */
	static void fullScreenAndLeave(ActivityController<? extends Activity> c, int surface) throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Activity player = c.get();
		View video = player.findViewById(surface);
		// The height before full screen, which portrait must restore.
		int height = video.getHeight();
		// Called by reflection so the check runs on any player class that has a public
		// fullscreen(View).
		player.getClass().getMethod("fullscreen", View.class).invoke(player, video);
		shadowOf(Looper.getMainLooper()).idle(); // laid out full screen
		Configuration turn = new Configuration(player.getResources().getConfiguration());
		turn.orientation = Configuration.ORIENTATION_LANDSCAPE;
		player.onConfigurationChanged(turn);
		turn.orientation = Configuration.ORIENTATION_PORTRAIT;
		player.onConfigurationChanged(turn);
		assertEquals(height, video.getLayoutParams().height);
		((Handler) field(player, "handleProgress")).sendEmptyMessage(0);
		// The progress tick queued just above is still pending when the screen is destroyed here,
		// and it runs in the idle below.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// With a fresh task and zero delay, Timer.schedule throws IllegalStateException only when
		// the timer is cancelled, so this proves the timer was stopped.
		assertThrows(IllegalStateException.class, () -> ((Timer) field(player, "mTimer")).schedule(new TimerTask() { public void run() {} }, 0));
	}

	/**
	 * Builds and sets up the player the intent names, and checks it with the video view
	 * R.id.surfaceView.
	 */
	static void fullScreenAndLeave(Intent intent) throws Exception {
		fullScreenAndLeave(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup(), R.id.surfaceView);
	}

	@Test
	public void leavingThePlayerLeavesNothingRunning() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		fullScreenAndLeave(excellentWork());
	}
}
