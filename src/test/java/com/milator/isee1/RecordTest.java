/*
 * Drives the homework record screen end to end. recordScreen opens a homework page, waits for its
 * topic and music, taps the record entry and follows the screen it starts. Each test then records,
 * stops and uploads through the luzhi and shangchuan buttons, and a recording is simulated by
 * writing RECORDING to luzhi.mp4 on external storage. Results are checked through button labels,
 * toasts, the next started screen and the server's submissions and uploads rows.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class RecordTest extends AppTestBase {
	/**
	 * Its byte length is what the upload row's size must equal, which ties the stored file to the
	 * server's record of it.
	 */
	static final byte[] RECORDING = "a recorded mp4".getBytes();

	static File stored(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** The record screen as the homework screen opens it, once the music is downloaded. */
	private HomeworkAfterclassRecordActivity recordScreen(String homework) throws Exception {
		HomeworkAfterclassContentActivity hw = open(HomeworkAfterclassContentActivity.class, "idx", homework, "sj", "");
		TextView name = (TextView) hw.findViewById(R.id.noticeTopicHC);
		// The tap below happens only once the topic text has arrived and the transferDownMusic
		// field, read by reflection, is true.
		waitUntil(() -> name.getText().length() > 0 && ReflectionHelpers.<Boolean>getField(hw, "transferDownMusic"));
		tap(hw, "录制作业");
		return follow(nextPage(hw));
	}

	@Test
	public void aRecordingIsUploadedAsTheStudentsNewSubmission() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		HomeworkAfterclassRecordActivity record = recordScreen("101");
		// Gives music.mp3 a 60000 ms length so the shadow player can play it; the create listener
		// keeps the player's shadow so the test can wait until it is really playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored("music.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		Button luzhi = (Button) record.findViewById(R.id.luzhi);
		luzhi.performClick();
		assertEquals("停止录制", luzhi.getText().toString());
		waitUntil(() -> player[0].isReallyPlaying());
		// The file is written while recording runs, so after the stop click luzhi.mp4 holds
		// RECORDING for the upload.
		Files.write(stored("luzhi.mp4").toPath(), RECORDING);
		luzhi.performClick();
		assertEquals("开始录制", luzhi.getText().toString());

		record.findViewById(R.id.shangchuan).performClick();
		assertEquals("HomeworkAfterclassActivity", pageOf(nextPage(record)));
		assertEquals("作业上传成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> works = server.rows("submissions");
		Map<String, String> work = works.get(works.size() - 1);
		// The newest submissions row must belong to this student and homework 101 and carry 否 in
		// graded.
		assertEquals("13800000001 101 否", work.get("usernamex") + " " + work.get("zyidx") + " " + work.get("graded"));
		assertEquals(String.valueOf(RECORDING.length), server.rows("uploads").get(0).get("size"));
	}

	@Test
	public void recordingStopsAfterChangSecondsAndUploadNeedsHomeworkAndFile() throws Exception {
		loggedIn("13800000001", "student", "dev-s1");
		HomeworkAfterclassRecordActivity record = recordScreen("105");
		Button luzhi = (Button) record.findViewById(R.id.luzhi);
		luzhi.performClick();
		// Recording stops by itself: after 29 seconds of main-looper time the label still asks to
		// stop, and one more second brings back the start label. No file was written, so the
		// upload is refused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals("停止录制", luzhi.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("开始录制", luzhi.getText().toString());
		record.findViewById(R.id.shangchuan).performClick();
		assertEquals("请先录制视频", ShadowToast.getTextOfLatestToast());

		// Opened from the plain homework list, the record screen has no homework, so even with a
		// file present the upload is refused, no screen starts and the uploads table stays empty.
		HomeworkAfterclassActivity list = open(HomeworkAfterclassActivity.class);
		tap(list, "录制作业");
		HomeworkAfterclassRecordActivity noHomework = follow(nextPage(list));
		Files.write(stored("luzhi.mp4").toPath(), RECORDING);
		noHomework.findViewById(R.id.shangchuan).performClick();
		assertEquals("请从作业页面进入录制", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noHomework).getNextStartedActivity());
		assertEquals(0, server.rows("uploads").size());
	}
}
