/*
 * Tests the student headline list and the notice detail page. Three seeded notices are shown
 * newest first, each with a title, a time and a picture loaded asynchronously. A notice with a web
 * link opens the browser through ACTION_VIEW and records a read; one without a link opens
 * HeadlineContentActivity. There, sign-up is shown only for notices that take it, a share chooser
 * carries a link to the notice, and a second sign-up by the same user is refused.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HeadlineTest extends AppTestBase {

	/** The detail screen the list (or a test) starts, once noticechakan.jsp's reply is shown. */
	private HeadlineContentActivity detail(Intent intent) {
		HeadlineContentActivity page = follow(intent);
		// The detail text comes from a network reply, so the page counts as ready only once
		// noticeTopic is non-empty.
		waitUntil(() -> text(page.getWindow().getDecorView(), R.id.noticeTopic).length() > 0);
		return page;
	}

	@Test
	public void listOpensLinksInTheBrowserAndNoticesInTheirPageToSignUpAndShare() {
		loggedIn("13800000001", "student", "dev-s1");
		HeadlineActivity list = open(HeadlineActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.tongzhi_listView_);
		// Rows appear only after the list reply arrives, so the test waits for all three children.
		waitUntil(() -> rows.getChildCount() == 3);
		String[][] seeded = { { "暑期汇报演出报名", "2015-06-10 10:00:00" }, { "学校新网站上线", "2015-06-05 10:00:00" },
				{ "端午节放假通知", "2015-06-01 10:00:00" } };
		for (int i = 0; i < 3; i++) {
			View row = rows.getChildAt(i);
			assertEquals(seeded[i][0], text(row, R.id.noticetopicShouye));
			assertEquals(seeded[i][1], text(row, R.id.noticetime));
			// Each row's picture loads separately, so each one is awaited.
			waitUntil(() -> ((ImageView) row.findViewById(R.id.noticepic)).getDrawable() != null);
		}

		// 302 has a web link: read, and shown in the browser
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent web = nextPage(list);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.com/isee/", web.getDataString());
		// Map equality means the read row must hold exactly these two columns and values.
		waitUntil(() -> server.rows("notice_reads").contains(Map.of("usernamex", "13800000001", "idx", "302")));

		// 303 has none: its own page, no sign-up
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		HeadlineContentActivity plain = detail(nextPage(list));
		assertEquals("端午节放假三天，\n六月二十三日照常上课。", text(plain.getWindow().getDecorView(), R.id.noticeContent));
		// Notice 303 takes no sign-ups, so its sign-up button is hidden, not just disabled.
		assertEquals(View.GONE, plain.findViewById(R.id.bmbtn).getVisibility());

		// 301 takes sign-ups
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent opened = nextPage(list);
		assertEquals("301", opened.getStringExtra("idx"));
		HeadlineContentActivity notice = detail(opened);
		assertEquals("七月十八日在市少年宫举行暑期汇报演出。\n  请有意参加的同学点击报名。",
				text(notice.getWindow().getDecorView(), R.id.noticeContent));
		waitUntil(() -> ((ImageView) notice.findViewById(R.id.noticePic)).getDrawable() != null);
		View bm = notice.findViewById(R.id.bmbtn);
		assertEquals(View.VISIBLE, bm.getVisibility());
		bm.performClick();
		waitUntil(() -> "您已报名成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Index 0 is the seeded sign-up, so this user's sign-up is the second row.
		assertEquals("13800000001", server.rows("notice_signups").get(1).get("usernamex"));

		notice.findViewById(R.id.fxbtn).performClick();
		// The share start is read straight from the shadow, and the ACTION_SEND intent is found
		// inside the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("暑期汇报演出报名", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("noticechakan1.jsp?idx_canshu=301"));

		// a second sign-up, from the notice opened again
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		detail(nextPage(list)).findViewById(R.id.bmbtn).performClick();
		waitUntil(() -> "您已经报过名了！".equals(ShadowToast.getTextOfLatestToast()));
		// The duplicate attempt adds no row, so the count stays at 2.
		assertEquals(2, server.rows("notice_signups").size()); // the seeded one and this user's
	}
}
