/*
 * Tests the student and teacher home screens. Their buttons are wired through android:onClick
 * attributes, so carrying() finds each button by handler name instead of by id. Each tap opens a
 * new home, clicks, and checks both the page started and that the home is finishing. The teacher
 * tests also check the badge counts, the banner pager's links, and that the headline badge drops
 * as notices are read.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class HomeTest extends AppTestBase {

	/** The view (in the tree under v) whose android:onClick names the handler. */
	static View carrying(View v, String handler) {
		// A depth-first search in which a view matches only if its listener is the framework's
		// DeclaredOnClickListener and the listener's private mMethodName, read by reflection,
		// equals the handler. It returns the first match in pre-order, or null.
		View.OnClickListener l = shadowOf(v).getOnClickListener();
		if (l != null && l.getClass().getName().contains("DeclaredOnClickListener")
				&& handler.equals(ReflectionHelpers.getField(l, "mMethodName"))) {
			return v;
		}
		// The instanceof test in the loop condition makes leaf views end the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = carrying(((ViewGroup) v).getChildAt(i), handler);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view carrying the handler on a fresh page; the page must be left for the screen returned. */
	private String tap(Class<? extends Activity> page, String handler) {
		// A fresh page for every tap, because the previous one has already finished itself.
		Activity home = open(page);
		carrying(home.getWindow().getDecorView(), handler).performClick();
		Intent next = nextPage(home);
		assertTrue(home.isFinishing());
		// The simple class name of the started page is returned, to compare with the expected
		// names.
		return pageOf(next);
	}

	/** The teacher home once homet.jsp's reply has been shown (the first banner image is in). */
	private HomeTActivity teacherHome() {
		HomeTActivity home = open(HomeTActivity.class);
		ImageView first = (ImageView) carrying(home.findViewById(R.id.guidePics), "qhw1");
		// The first banner's image appearing is taken as the sign that homet.jsp's reply has been
		// applied.
		waitUntil(() -> first.getDrawable() != null);
		return home;
	}

	@Test
	public void studentHomeButtonsOpenTheirScreens() {
		loggedIn("13800000001", "student", "dev-s1");
		String[][] buttons = { { "headline", "HeadlineActivity" }, { "homework", "HomeworkAfterclassActivity" },
				{ "excellent", "HomeworkPastActivity" }, { "wonderful", "WonderfulMomentActivity" },
				{ "set", "SetActivity" } };
		for (String[] b : buttons) {
			// b[0] serves as the assertion message, so a failure names the handler.
			assertEquals(b[0], b[1], tap(HomeActivity.class, b[0]));
		}
	}

	@Test
	public void teacherHomeShowsItsCountsAndBannersAndOpensEveryScreen() {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeTActivity home = teacherHome();
		// unread 301, 302; photos 602-604 unseen; jcspsx 403, 404 and pxsp 401 unwatched;
		// current homework 101, 103, 105 of classes 11, 12; submissions 203, 204, 206 ungraded
		int[] buttons = { R.id.hometoutiao, R.id.jcsjjiaobiao, R.id.jcspsxjiaobiao, R.id.homemy,
				R.id.homeexcellent, R.id.yaogaijiaobiao };
		String[] counts = { "2", "3", "2", "1", "3", "3" };
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(counts[i], badge(home.findViewById(buttons[i])));
		}

		ViewPager pager = (ViewPager) home.findViewById(R.id.guidePics);
		// Banners 2 and 4 carry no link; clicking them starts nothing, so the next started
		// activity is null.
		String[] links = { "http://www.example.com/isee/", null, "http://www.example.com/isee/summer", null };
		for (int n = 1; n <= 4; n++) {
			ImageView banner = (ImageView) carrying(pager, "qhw" + n);
			waitUntil(() -> banner.getDrawable() != null);
			banner.performClick();
			Intent web = shadowOf(home).getNextStartedActivity();
			assertEquals(links[n - 1], web == null ? null : web.getDataString());
			// Moving the pager makes the next banner the current page before it is searched for
			// and clicked.
			pager.setCurrentItem(pager.getCurrentItem() + 1); // swipe to the next banner
		}

		String[][] jumps = { { "headline", "HeadlineActivity" }, { "my", "PxspActivity" },
				{ "jcspsx", "JcspsxActivity" }, { "excellent", "HomeworkTAfterclassActivity" },
				{ "homework", "GAppoin12" }, { "wonderful", "WonderfulMomentActivity" },
				{ "my1", "HomeworkTAfterclassActivity" }, { "excellent1", "HomeworkPastActivity" },
				{ "test", "Appoin11" }, { "set", "SetActivity" } };
		for (String[] j : jumps) {
			assertEquals(j[0], j[1], tap(HomeTActivity.class, j[0]));
		}
	}

	@Test
	public void readingHeadlinesLowersTheirBadgeUntilItIsGone() {
		loggedIn("13900000001", "teacher", "dev-t1");
		// Reading 301 leaves one unread notice, giving badge "1"; reading 302 as well leaves none,
		// and badge() then returns null.
		for (String[] read : new String[][] { { "301", "1" }, { "302", null } }) {
			HeadlineContentActivity notice = open(HeadlineContentActivity.class, "idx", read[0]);
			TextView topic = (TextView) notice.findViewById(R.id.noticeTopic);
			waitUntil(() -> topic.getText().length() > 0);
			// teacherHome() opens a new home each time, so the count is fetched again after each
			// read.
			assertEquals(read[1], badge(teacherHome().findViewById(R.id.hometoutiao)));
		}
	}
}
