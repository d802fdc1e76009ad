package com.milator.isee1;

import static com.milator.isee1.HomeworkTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BofangTest extends AppTestBase {

	private Intent excellentWork() {
		HomeworkPastActivity excellent = open(HomeworkPastActivity.class);
		tapRow(excellent, 0);
		return nextPage(excellent);
	}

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
		waitUntil(() -> submission.get("cai").equals("11"));

		bofang.findViewById(R.id.ding2).performClick();
		waitUntil(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		bofang.findViewById(R.id.cang2).performClick();
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		bofang.findViewById(R.id.fx2).performClick();
		Intent share = shadowOf(bofang).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(work.getStringExtra("pic")));

		BofangActivity again = follow(work);
		waitUntil(() -> submission.get("cai").equals("12"));
		again.findViewById(R.id.ding2).performClick();
		waitUntil(() -> "您已经点过赞了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, reactions("1"));
		assertEquals(1, reactions("3"));
	}
}
