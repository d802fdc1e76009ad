/*
 * Tests the teacher's training-video list and player page, reusing the list and player helpers
 * from JcspsxTest. Video 401 has three document buttons. Each one downloads its server file to
 * external storage under a fixed name and opens it with an ACTION_VIEW intent typed for that
 * format. Video 402 has no documents, and its buttons stay hidden.
 */
package com.milator.isee1;

import static com.milator.isee1.JcspsxTest.openRow;
import static com.milator.isee1.JcspsxTest.playShareAndBack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PxspTest extends AppTestBase {

	/** Taps a document button: the server's file is downloaded to file and opened with the viewer for type. */
	private void document(PxspContentActivity page, int button, String served, String file, String type)
			throws Exception {
		// The start intent is checked for the MIME type given, and for a data path equal to the
		// file saved in external storage.
		page.findViewById(button).performClick();
		Intent viewer = nextPage(page);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(type, viewer.getType());
		File f = new File(Environment.getExternalStorageDirectory(), file);
		assertEquals(f.getPath(), viewer.getData().getPath());
		// The saved name may differ from the served one, for example doc.ppt is saved as ppt.ppt,
		// so both names are passed in.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", served).toPath()), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void teacherWatchesATrainingVideoAndOpensItsDocuments() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		PxspActivity list = open(PxspActivity.class);
		// Row 1 of the two rows is training video 401.
		PxspContentActivity page = openRow(list, 1, 2, PxspContentActivity.class);
		assertEquals("培训视频", ((TextView) list.findViewById(R.id.headlineTitle)).getText());
		assertEquals("401", page.getIntent().getStringExtra("idx"));
		Button ppt = (Button) page.findViewById(R.id.ppt1);
		// The document buttons appear only once the detail reply is handled, so their visibility
		// is awaited first.
		waitUntil(() -> ppt.getVisibility() == View.VISIBLE);
		waitUntil(() -> JcspsxTest.watched("401"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.spframe).getVisibility());
		assertEquals("芭蕾课件", ppt.getText().toString());
		assertEquals("教案", ((Button) page.findViewById(R.id.word1)).getText().toString());
		assertEquals("评分表", ((Button) page.findViewById(R.id.excel1)).getText().toString());

		document(page, R.id.ppt1, "doc.ppt", "ppt.ppt", "application/vnd.ms-powerpoint");
		document(page, R.id.word1, "doc.doc", "doc.doc", "application/msword");
		document(page, R.id.excel1, "doc.xls", "xls.xls", "application/vnd.ms-excel");

		String shared = playShareAndBack(page, "PxspActivity");
		assertTrue(shared, shared.contains(page.getIntent().getStringExtra("pic")));
	}

	@Test
	public void aVideoWithoutDocumentsShowsNoDocumentButtons() {
		loggedIn("13900000001", "teacher", "dev-t1");
		// Row 0 is video 402, which has no documents.
		PxspContentActivity page = openRow(open(PxspActivity.class), 0, 2, PxspContentActivity.class);
		assertEquals("402", page.getIntent().getStringExtra("idx"));
		// The video frame appearing marks the detail reply as handled, so the hidden buttons are
		// checked only after it.
		waitUntil(() -> page.findViewById(R.id.spframe).getVisibility() == View.VISIBLE);
		for (int b : new int[] { R.id.ppt1, R.id.word1, R.id.excel1 }) {
			assertEquals(View.GONE, page.findViewById(b).getVisibility());
		}
	}

	@Test
	public void playRetriesFullScreenReturnsAndLeavingWhilePlayingIsSafe() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		// 401 is used for the shared play-retry and full-screen sequence.
		HomeworkTest.replayFullScreenAndLeave(PxspContentActivity.class, "401", R.id.playbutton, R.id.surfaceView);
	}
}
