/*
 * Tests the teacher's teaching-video list and its player page, and provides helpers that PxspTest
 * reuses. openRow waits for the list, lays it out so its rows exist, taps one, and registers media
 * info for the row's video before starting the page. On the player page, full screen switches to
 * landscape and hides the bars; a tap on the surface shows the bar, and it hides again after a
 * delay. playShareAndBack then plays, pauses, shares and goes back.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class JcspsxTest extends AppTestBase {

	/** The list page's rows once loaded; tapping row i opens the content page, returned started as the app starts it. */
	static <T extends Activity> T openRow(JcspsxActivity list, int i, int rows, Class<T> page) {
		ListView lv = (ListView) list.findViewById(R.id.tongzhi_listView_);
		// Waiting on the adapter count only guarantees the data, not the views, so the list is
		// measured and laid out at 480 by 800 before getChildAt is used.
		waitUntil(() -> lv.getCount() == rows);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		lv.performItemClick(lv.getChildAt(i), i, 0);
		Intent intent = nextPage(list);
		assertEquals(page.getSimpleName(), pageOf(intent));
		// The media info must be registered before follow starts the page, or its player cannot
		// prepare the 60000 ms video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("pic")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return follow(intent);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// InterruptedException is rethrown unchecked so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static boolean watched(String idx) {
		for (Map<String, String> r : server.rows("video_views")) {
			// Only views by 13900000001, the teacher every caller logs in as, are counted.
			if (r.get("usernamex").equals("13900000001") && r.get("idx").equals(idx)) {
				return true;
			}
		}
		return false;
	}

	/** Plays and pauses, shares and leaves a player page; returns the shared text. */
	static String playShareAndBack(Activity page, String list) {
		View play = page.findViewById(R.id.playbutton);
		play.performClick();
		MediaPlayer player = ReflectionHelpers.getField(page, "mediaPlayer");
		waitUntil(player::isPlaying);
		// The second click pauses, which the next line checks at once, without waiting.
		play.performClick();
		assertFalse(player.isPlaying());

		tap(page, "分享");
		Intent chooser = nextPage(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text is read from the ACTION_SEND intent wrapped inside the chooser.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);

		tap(page, "返回");
		Intent back = nextPage(page);
		// list is the simple name of the page the back button must start.
		assertEquals(list, pageOf(back));
		return text;
	}

	@Test
	public void teacherWatchesATeachingVideoFullScreenAndSharesIt() {
		loggedIn("13900000001", "teacher", "dev-t1");
		JcspsxActivity list = open(JcspsxActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.tongzhi_listView_);
		// Row 1 of the two rows is teaching video 403.
		JcspsxContentActivity page = openRow(list, 1, 2, JcspsxContentActivity.class);
		assertEquals("芭蕾一级教材", ((TextView) lv.getChildAt(1).findViewById(R.id.noticetopicShouye)).getText());
		assertEquals("教材视频", ((TextView) list.findViewById(R.id.headlineTitle)).getText());
		assertEquals("403", page.getIntent().getStringExtra("idx"));
		waitUntil(() -> watched("403"));

		View bar = page.findViewById(R.id.sptop1);
		tap(page, "全屏");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.sp1top).getVisibility());
		// In full screen the video frame takes the parent's full height.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.findViewById(R.id.spframe).getLayoutParams().height);
		page.findViewById(R.id.surfaceView).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		sleep(2000); // the screen compares wall-clock times (MyTime.now) when the delayed hide arrives
		// Together with the 2 s sleep, this lets the delayed hide both arrive and pass its
		// wall-clock check, so the bar ends up hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, bar.getVisibility());

		String shared = playShareAndBack(page, "JcspsxActivity");
		assertTrue(shared, shared.contains(page.getIntent().getStringExtra("pic")));
		assertTrue(page.getIntent().getStringExtra("pic").endsWith("/isee/files/demo.mp4"));
	}

	@Test
	public void playRetriesFullScreenReturnsAndLeavingWhilePlayingIsSafe() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeworkTest.replayFullScreenAndLeave(JcspsxContentActivity.class, "403", R.id.playbutton, R.id.surfaceView);
	}
}
