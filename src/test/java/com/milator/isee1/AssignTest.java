/*
 * Drives the teacher's homework-assignment flow against the test server: a weekday, a class, then
 * the whole class or ticked students, then ticked lessons. One test follows a full assignment to
 * the server and into the students' lists. The other checks that an empty choice of lessons or of
 * students is refused and adds no homework.
 */
package com.milator.isee1;

import static com.milator.isee1.GradingTest.row;
import static com.milator.isee1.TeacherHomeworkTest.listed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AssignTest extends AppTestBase {

	/**
	 * Gives the resource id that row i's tick image was drawn from, so the test can tell its tick
	 * state.
	 */
	static int tick(ListView list, int i) {
		return shadowOf(((ImageView) row(list, i).findViewById(R.id.selimg1)).getDrawable()).getCreatedFromResId();
	}

	/** The name of the newest homework a list screen shows. */
	static String newest(Activity list) {
		return ((TextView) row(listed(list, R.id.homeworkafterclass_listView), 0).findViewById(R.id.listtext1)).getText().toString();
	}

	@Test
	public void teacherAssignsALessonToChosenStudents() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		// Makes the second student's name a suffix of the third's, so unticking one must not eat
		// into the other in the selection string.
		for (String t : new String[] { "users", "class_students" }) {
			server.rows(t).get(1).put("usernamex", "3800000003"); // the end of 13800000003
		}
		Appoin11 days = open(Appoin11.class);
		tap(days, "星期一");
		Appoin12 classes = follow(nextPage(days));
		ListView classRows = listed(classes, R.id.tongzhi_listView_);
		assertEquals(1, classRows.getAdapter().getCount());
		classRows.performItemClick(null, 0, 0);
		// The negative button leads to choosing students; the positive one, used in the other
		// test, picks the whole class.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Appoin13 students = follow(nextPage(classes));
		row(listed(students, R.id.tongzhi_listView_), 2).findViewById(R.id.selimg1).performClick();
		View suffix = row(listed(students, R.id.tongzhi_listView_), 1).findViewById(R.id.selimg1);
		suffix.performClick();
		// Row 1 is ticked and then unticked, so idx1 must keep only row 2's name.
		suffix.performClick();
		tap(students, "选择课程");
		Intent toLessons = nextPage(students);
		assertEquals("13800000003,", toLessons.getStringExtra("idx1"));

		Appoin3 lessons = follow(toLessons);
		ListView lessonRows = listed(lessons, R.id.tongzhi_listView_);
		row(lessonRows, 2).findViewById(R.id.selimg1).performClick();
		// Tapping row 0's title opens a preview of lesson 701.
		row(lessonRows, 0).findViewById(R.id.noticetopicShouye).performClick();
		Intent preview = nextPage(lessons);
		assertEquals("701", preview.getStringExtra("idx"));
		// Checks the player on a separate instance built from the same preview intent.
		BofangTest.fullScreenAndLeave(preview);
		BofangYulanActivity yulan = follow(preview);
		tap(yulan, "返回");
		// The lesson list rebuilt after the preview must show rows 0 and 2 with the two different
		// tick drawables.
		lessons = follow(nextPage(yulan));
		lessonRows = listed(lessons, R.id.tongzhi_listView_);
		assertEquals(R.drawable.jcnr1_08, tick(lessonRows, 0));
		assertEquals(R.drawable.jcnr1_09, tick(lessonRows, 2));
		tap(lessons, "布置作业");
		assertEquals("HomeTActivity", pageOf(nextPage(lessons)));
		assertEquals("作业布置成功", ShadowToast.getTextOfLatestToast());
		// Row 5 is the homework added after the five seeded ones, saved with the weekday picked
		// first.
		assertEquals("星期一", server.rows("homework").get(5).get("xingqi"));
		assertEquals("拉丁基本步", newest(open(HomeworkTAfterclassActivity.class)));
		loggedIn("13800000003", "student", "dev-s3");
		assertEquals("拉丁基本步", newest(open(HomeworkAfterclassActivity.class)));
		// 13800000001 was not chosen, so its newest homework is still an older one.
		loggedIn("13800000001", "student", "dev-s1");
		assertEquals("民族舞步伐练习", newest(open(HomeworkAfterclassActivity.class)));
	}

	@Test
	public void noStudentOrNoLessonTickedIsRefused() throws Exception {
		loggedIn("13900000001", "teacher", "dev-t1");
		Appoin12 classes = open(Appoin12.class, "xingqi", "星期三");
		ListView classRows = listed(classes, R.id.tongzhi_listView_);
		classRows.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent wholeClass = nextPage(classes);
		assertEquals("12", wholeClass.getStringExtra("banjiidx"));
		// The whole class is sent as class 12 with an empty student list.
		assertEquals("", wholeClass.getStringExtra("idx1"));
		Appoin3 lessons = follow(wholeClass);
		View lesson = row(listed(lessons, R.id.tongzhi_listView_), 0).findViewById(R.id.selimg1);
		lesson.performClick();
		lesson.performClick();
		tap(lessons, "布置作业");
		assertEquals("请先选择课程", ShadowToast.getTextOfLatestToast());

		classRows.performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Appoin13 students = follow(nextPage(classes));
		View student = row(listed(students, R.id.tongzhi_listView_), 1).findViewById(R.id.selimg1);
		student.performClick();
		student.performClick();
		tap(students, "选择课程");
		assertEquals("请先选择学员", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached the server: the five seeded homework rows remain.
		assertEquals(5, server.rows("homework").size());
	}
}
