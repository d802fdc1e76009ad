/*
 * Tests the student homework screens: the current and past lists, the homework detail page, and
 * the list of excellent works. The detail page downloads its music file to external storage and
 * plays the video through a ShadowMediaPlayer whose media info the test registers.
 * replayFullScreenAndLeave is shared with other player pages: the first play fails while the video
 * has no registered info, and the second succeeds once it does. After that it hands over to
 * BofangTest.fullScreenAndLeave.
 */
package com.milator.isee1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class HomeworkTest extends AppTestBase {

	/** Row i of the screen's list, once the server's rows are laid out. */
	static View row(Activity page, int i) {
		ListView list = (ListView) page.findViewById(R.id.homeworkafterclass_listView);
		// The list fills after a server reply, so the test waits until at least i + 1 children
		// exist.
		waitUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	static void tapRow(Activity page, int i) {
		ListView list = (ListView) page.findViewById(R.id.homeworkafterclass_listView);
		// The row view is passed along so the click handler gets a real view, as it would in the
		// app.
		list.performItemClick(row(page, i), i, 0);
	}

	static String media(String name) {
		// This URL serves both as the expected pic extra and as the ShadowMediaPlayer data source
		// key, so both must be built the same way.
		return "http://127.0.0.1:" + server.port() + "/isee/files/" + name;
	}

	@Test
	public void currentAndPastHomeworkOpenTheirScreens() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		HomeworkAfterclassActivity list = open(HomeworkAfterclassActivity.class);
		View first = row(list, 0);
		// The list's first row is homework 103, whose content page opens below.
		assertEquals("民族舞步伐练习", text(first, R.id.listtext1));
		assertEquals("2015-06-03 09:00:00", text(first, R.id.listtext2));
		assertEquals("指导老师：陈老师", text(first, R.id.listtext3));
		ImageView pic = (ImageView) first.findViewById(R.id.listimg1);
		waitUntil(() -> pic.getDrawable() != null);
		tapRow(list, 0);
		Intent content = nextPage(list);
		assertEquals("HomeworkAfterclassContentActivity", pageOf(content));
		assertEquals("103", content.getStringExtra("idx"));

		tap(list, "往期作业");
		HomeworkAfterclassActivity past = follow(nextPage(list));
		assertEquals("芭蕾把杆组合", text(row(past, 0), R.id.listtext1));
		tapRow(past, 0);
		HomeworkPastActivity works = follow(nextPage(past));
		assertEquals("姓名：李小乐", text(row(works, 0), R.id.listtext2));
		assertEquals("姓名：张小舞", text(row(works, 1), R.id.listtext2));
	}

	@Test
	public void homeworkShowsDownloadsTheMusicAndCountsTheFirstPlay() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		// ShadowMediaPlayer can only prepare a data source that has registered info; this one is
		// 5000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("demo.mp4")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// A one-element array lets the listener store the shadow of the player the page creates,
		// because a lambda can only capture effectively final locals.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		HomeworkAfterclassContentActivity hw = open(HomeworkAfterclassContentActivity.class,
				"idx", "101", "sj", "2015-06-01 09:00:00", "teacher", "陈老师");
		TextView name = (TextView) hw.findViewById(R.id.noticeTopicHC);
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("芭蕾手位练习", name.getText().toString());
		assertEquals("2015-06-01 09:00:00", text(hw.getWindow().getDecorView(), R.id.sj01));
		File music = new File(Environment.getExternalStorageDirectory(), "music.mp3");
		byte[] served = Files.readAllBytes(new File("stubs/server/files/music.mp3").toPath());
		// The download is done when the local file reaches the served file's length; the byte
		// comparison then checks its contents.
		waitUntil(() -> music.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(music.toPath()));

		hw.findViewById(R.id.playbuttonHAC).performClick();
		Map<String, String> views = server.rows("homework_views").get(0);
		// The view count for this homework reads 2 only after the first play is recorded.
		waitUntil(() -> views.get("n").equals("2"));
		waitUntil(() -> player[0].isReallyPlaying());
		assertEquals(DataSource.toDataSource(media("demo.mp4")), player[0].getDataSource());
	}

	/**
	 * A player page: play fails while the video can't be opened, and plays at the next tap once it
	 * can; then as BofangTest.fullScreenAndLeave.
	 */
	static <T extends Activity> void replayFullScreenAndLeave(Class<T> page, String idx, int play, int surface) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page)
				.putExtra("idx", idx).putExtra("pic", media("demo.mp4"))).setup();
		T a = c.get();
		View v = a.findViewById(surface);
		// Play is tried only once the surface has a height and the page's private path field, read
		// by reflection, has been set.
		waitUntil(() -> v.getHeight() > 0 && ReflectionHelpers.getField(a, "path") != null);
		// No media info has been registered for the URL yet, so this first play fails.
		a.findViewById(play).performClick();
		// Registering a 60000 ms video makes the same URL playable, so the second click starts
		// playback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media("demo.mp4")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		a.findViewById(play).performClick();
		MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
		waitUntil(player::isPlaying);
		BofangTest.fullScreenAndLeave(c, surface);
	}

	@Test
	public void playRetriesFullScreenReturnsAndLeavingWhilePlayingIsSafe() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		replayFullScreenAndLeave(HomeworkAfterclassContentActivity.class, "101", R.id.playbuttonHAC, R.id.surfaceViewHAC);
	}

	private static int star(View row) {
		// The resource id the star drawable was built from, which the star assertions compare
		// against the xinz drawables.
		return shadowOf(((ImageView) row.findViewById(R.id.xingji)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void excellentHomeworkListsTheExcellentWorksWithTheirStars() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		HomeworkPastActivity excellent = open(HomeworkPastActivity.class);
		View first = row(excellent, 0);
		assertEquals("芭蕾把杆组合", text(first, R.id.listtext1));
		assertEquals("姓名：张小舞", text(first, R.id.listtext2));
		assertEquals("10次", text(first, R.id.listtext3));
		assertEquals("3次", text(first, R.id.listtext4));
		// The first row shows the xinz10 stars and the second the xinz9 stars.
		assertEquals(R.drawable.xinz10, star(first));
		assertEquals(R.drawable.xinz9, star(row(excellent, 1)));
		tapRow(excellent, 0);
		Intent play = nextPage(excellent);
		assertEquals("BofangActivity", pageOf(play));
		assertEquals("201", play.getStringExtra("idx"));
		// Tapping an excellent work opens the player with its id and the served video's URL.
		assertEquals(media("work.mp4"), play.getStringExtra("pic"));
	}
}
