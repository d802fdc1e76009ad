/*
 * Covers the teacher side of homework: the homework list and content page with its document
 * buttons, recording a demo video, the excellent-submission list, and playback shared with
 * HomeworkTest. listed() makes each list test wait on the ListView's layout height before counting
 * or clicking rows.
 */
package com.milator.isee1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class TeacherHomeworkTest extends AppTestBase {

	/** The list once its rows have arrived (the screen then sizes it). */
	static ListView listed(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Negative heights are the MATCH_PARENT and WRAP_CONTENT constants, so a height of zero or
		// more means an explicit size has been assigned.
		waitUntil(() -> list.getLayoutParams().height >= 0);
		return list;
	}

	@Test
	public void teacherOpensTheHomeworkItsDocumentsAndRecordsTheDemoVideo() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeworkTAfterclassActivity list = open(HomeworkTAfterclassActivity.class);
		ListView rows = listed(list, R.id.homeworkafterclass_listView);
		assertEquals(4, rows.getAdapter().getCount());
		rows.performItemClick(null, 2, 0);
		HomeworkTAfterclassContentActivity content = follow(nextPage(list));
		waitUntil(() -> content.noticeTopic.getText().toString().equals("芭蕾手位练习"));
		assertEquals(View.VISIBLE, content.findViewById(R.id.sp1frame).getVisibility());

		// Each entry is label, extension and MIME subtype separated by spaces. For 教案(PDF) the
		// expected file is pdf.pdf on external storage, opened as application/pdf, with the same
		// bytes as stubs/server/files/doc.pdf.
		String[] docs = { "芭蕾课件 ppt vnd.ms-powerpoint", "教案(PDF) pdf pdf", "评分表 xls vnd.ms-excel" };
		int[] buttons = { R.id.ppt1, R.id.word1, R.id.excel1 };
		for (int i = 0; i < 3; i++) {
			String[] doc = docs[i].split(" ");
			Button b = (Button) content.findViewById(buttons[i]);
			assertEquals(View.VISIBLE, b.getVisibility());
			assertEquals(doc[0], b.getText().toString());
			b.performClick();
			Intent viewer = nextPage(content);
			File file = new File(Environment.getExternalStorageDirectory(), doc[1] + "." + doc[1]);
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(file.getPath(), viewer.getData().getPath());
			assertEquals("application/" + doc[2], viewer.getType());
			assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/doc." + doc[1]).toPath()), Files.readAllBytes(file.toPath()));
		}

		tap(content, "录制作业");
		Intent recordIntent = nextPage(content);
		assertEquals("101", recordIntent.getStringExtra("idx"));
		// The music extra names the path the record screen will play, and a 1000 ms length lets
		// the shadow player prepare it. The bytes written before the single luzhi click are what
		// gets uploaded, and the upload is checked as the first homework row's video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordIntent.getStringExtra("music")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		HomeworkAfterclassRecordActivity record = follow(recordIntent);
		Files.write(new File(Environment.getExternalStorageDirectory(), "luzhi.mp4").toPath(), new byte[] { 1, 2, 3 });
		record.findViewById(R.id.luzhi).performClick();
		record.findViewById(R.id.shangchuan).performClick();
		assertEquals("HomeworkTAfterclassActivity", pageOf(nextPage(record)));
		assertEquals("作业上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("files/upload-1.mp4", server.rows("homework").get(0).get("video"));
	}

	@Test
	public void excellentSubmissionsOfTheTeachersClassesOpenInThePlayer() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeworkTExcellentActivity list = open(HomeworkTExcellentActivity.class);
		ListView rows = listed(list, R.id.homeworkafterclass_listView);
		assertEquals(1, rows.getAdapter().getCount()); // 205 is excellent too, but of another teacher's class
		rows.performItemClick(null, 0, 0);
		Intent play = nextPage(list);
		assertEquals("201", play.getStringExtra("idx"));
		assertEquals("BofangTActivity", pageOf(play));
		BofangTest.fullScreenAndLeave(play);
	}

	@Test
	public void homeworkWithoutDocumentsShowsNoDocumentButtons() {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeworkTAfterclassContentActivity content = open(HomeworkTAfterclassContentActivity.class, "idx", "103", "sj", "");
		waitUntil(() -> content.noticeTopic.getText().length() > 0);
		for (int id : new int[] { R.id.ppt1, R.id.word1, R.id.excel1 }) {
			// Homework 103 has no documents, so every document button must be GONE, not merely
			// empty.
			assertEquals(View.GONE, content.findViewById(id).getVisibility());
		}
	}

	@Test
	public void playRetriesFullScreenReturnsAndLeavingWhilePlayingIsSafe() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		// The shared routine takes this screen's class, the homework idx, and the ids of its play
		// button and surface view.
		HomeworkTest.replayFullScreenAndLeave(HomeworkTAfterclassContentActivity.class, "101", R.id.playbuttonHAC, R.id.surfaceViewHAC);
	}
}
