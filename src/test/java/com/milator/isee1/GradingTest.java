/*
 * Robolectric tests of a teacher grading class submissions, from the class list with its badges,
 * through the submissions list filtered by the sf extra, to the player page where score buttons
 * are clicked before submitting. Each test drives the screens in the order the app opens them: a
 * list click, then nextPage, then follow. Results are checked against the test server's
 * submissions table through scores(). The submission index passed to scores() is the row's
 * position in that table, so row 1 is 202 and row 5 is 206.
 */
package com.milator.isee1;

import static com.milator.isee1.TeacherHomeworkTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GradingTest extends AppTestBase {

	static View row(ListView list, int i) {
		// Idling the main looper first runs posted work such as layout, so getChildAt finds row i
		// instead of returning null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i);
	}

	static String scores(int submission) {
		Map<String, String> s = server.rows("submissions").get(submission);
		// Row order in the table, not a submission id, picks the row; for example, a graded
		// excellent row joins to "5 4 3 5 4 2 是". A missing column would appear as "null".
		return String.join(" ", s.get("a1"), s.get("a2"), s.get("a3"), s.get("a4"), s.get("a5"), s.get("a6"), s.get("youxiu1"));
	}

	/** Row i of class 11's submissions to grade (sf 否) or graded (sf 是), opened in the player. */
	BofangActivity submission(String sf, int i) throws Exception {
		GHomeworkExcellentActivity list = open(GHomeworkExcellentActivity.class, "banjiidx", "11", "sf", sf);
		listed(list, R.id.homeworkafterclass_listView).performItemClick(null, i, 0);
		// The click only records the start intent; follow then starts BofangActivity from it.
		return follow(nextPage(list));
	}

	@Test
	public void teacherGradesASubmissionWhichMovesToTheGradedList() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		GAppoin12 classes = open(GAppoin12.class);
		ListView rows = listed(classes, R.id.tongzhi_listView_);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("2", badge(row(rows, 0).findViewById(R.id.noticebtn)));
		assertEquals("1", badge(row(rows, 1).findViewById(R.id.noticebtn)));
		// The class-level badge is the sum of the row badges: 2 + 1 = 3.
		assertEquals("3", badge(classes.findViewById(R.id.qh1_1)));

		rows.performItemClick(null, 1, 0);
		Intent toGrade = nextPage(classes);
		GHomeworkExcellentActivity submissions = follow(toGrade);
		ListView subs = listed(submissions, R.id.homeworkafterclass_listView);
		assertEquals(1, subs.getAdapter().getCount());
		subs.performItemClick(null, 0, 0);
		BofangActivity player = follow(nextPage(submissions));
		// The score controls only take part after playback starts, when lspyEdit becomes visible.
		player.findViewById(R.id.playbutton).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.lspyEdit).getVisibility());
		// Clicks run in array order, so every score and the excellence mark are set before
		// tijiaoImageView2 submits. Button a1_5 gives 5 for a1, a6_2 gives 2 for a6, and so on.
		for (int id : new int[] { R.id.a1_5, R.id.a2_4, R.id.a3_3, R.id.a4_5, R.id.a5_4, R.id.a6_2, R.id.youxiu, R.id.tijiaoImageView2 }) {
			player.findViewById(id).performClick();
		}
		// The submit reply arrives asynchronously, so the success toast is polled rather than read
		// once.
		waitUntil(() -> "老师打分提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5 4 3 5 4 2 是", scores(5));
		// Following the same to-grade intent again builds a fresh list, which is now empty because
		// 206 was graded.
		assertEquals(0, listed(follow(toGrade), R.id.homeworkafterclass_listView).getAdapter().getCount());
		tap(classes, "已批改");
		GAppoin12 past = follow(nextPage(classes));
		ListView pastRows = listed(past, R.id.tongzhi_listView_);
		assertEquals(2, pastRows.getAdapter().getCount());
		pastRows.performItemClick(null, 1, 0);
		GHomeworkExcellentActivity graded = follow(nextPage(past));
		assertEquals(1, listed(graded, R.id.homeworkafterclass_listView).getAdapter().getCount());
		// Column 3 of the first noticeList entry holds the submission id, here 206, the one just
		// graded.
		assertEquals("206", graded.noticeList.get(0)[3]);
	}

	@Test
	public void aRowReusedForAnUngradedSubmissionShowsNoStars() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		GHomeworkExcellentActivity graded = open(GHomeworkExcellentActivity.class, "banjiidx", "11", "sf", "是");
		View row = row(listed(graded, R.id.homeworkafterclass_listView), 0);
		ImageView stars = (ImageView) row.findViewById(R.id.xingji);
		assertNotNull(stars.getDrawable());
		ListView toGrade = listed(open(GHomeworkExcellentActivity.class, "banjiidx", "11", "sf", "否"), R.id.homeworkafterclass_listView);
		// The graded row, whose star image is set, is passed as convertView for an ungraded row.
		// The adapter must clear the recycled image rather than leave the old stars.
		toGrade.getAdapter().getView(0, row, toGrade);
		assertNull(stars.getDrawable());
	}

	@Test
	public void allSixScoresAreNeededAndAGradedSubmissionKeepsItsScores() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		BofangActivity player = submission("否", 0); // 204
		// a6 is left out, so only five of the six scores are set; the refusal toast is read at
		// once, without waiting.
		for (int id : new int[] { R.id.a1_5, R.id.a2_4, R.id.a3_3, R.id.a4_5, R.id.a5_4, R.id.tijiaoImageView2 }) {
			player.findViewById(id).performClick();
		}
		assertEquals("请先给每项打分再提交！", ShadowToast.getTextOfLatestToast());

		// Submission 202 was already graded, so changing only a6 and submitting is accepted
		// because its other five scores are kept.
		player = submission("是", 0); // 202, graded 3 4 3 4 3 4
		player.findViewById(R.id.a6_5).performClick();
		player.findViewById(R.id.tijiaoImageView2).performClick();
		waitUntil(() -> "老师打分提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Only a6 changed, from 4 to 5, and the excellence mark stays 否 because youxiu was not
		// clicked.
		assertEquals("3 4 3 4 3 5 否", scores(1));
		// Row 3 is 204; the refused submit left it with all zeros.
		assertEquals("0 0 0 0 0 0 否", scores(3));
	}
}
