/*
 * Exercises the settings screen and the two forms it leads to. settings() logs in the student,
 * opens SetActivity and returns once the profile name has arrived, and each test taps a labelled
 * entry and checks the next started screen. Edits and feedback are verified in the server's users
 * and feedback rows, and refused input through toasts and unchanged rows.
 */
package com.milator.isee1;

import static com.milator.isee1.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetTest extends AppTestBase {

	private SetActivity settings() {
		loggedIn("13800000001", "student", "dev-s1");
		SetActivity page = open(SetActivity.class);
		TextView truename = (TextView) page.findViewById(R.id.truename);
		// Later taps depend on the loaded profile, so the helper returns only after truename has
		// text.
		waitUntil(() -> truename.getText().length() > 0);
		return page;
	}

	@Test
	public void showsTheProfileAndLogoutClearsTheBinding() {
		SetActivity page = settings();
		assertEquals("张小舞", ((TextView) page.findViewById(R.id.truename)).getText().toString());
		waitUntil(() -> ((ImageView) page.findViewById(R.id.touxiang)).getDrawable() != null);
		tap(page, "退出登录");
		assertEquals("LoginActivity", pageOf(nextPage(page)));
		assertEquals("", Funcs.getUsr(app)[0]);
		// Logging out must clear deviceid on the server as well as the first entry Funcs.getUsr
		// returns.
		assertEquals("", server.rows("users").get(0).get("deviceid"));
	}

	@Test
	public void fixedPagesOrTheirWebLinks() {
		SetActivity page = settings();
		tap(page, "介绍一");
		assertEquals("Wmg1ContentActivity", pageOf(nextPage(page)));
		tap(page, "介绍二");
		// The second entry is a web link: an ACTION_VIEW intent carrying the page address instead
		// of an app screen.
		Intent link = nextPage(page);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/isee/teachers", link.getDataString());

		Wmg1ContentActivity g1 = open(Wmg1ContentActivity.class);
		TextView text = (TextView) g1.findViewById(R.id.gudingContent);
		waitUntil(() -> text.getText().length() > 0);
		assertEquals("学校简介\n  本校成立于二〇〇八年，开设芭蕾、民族舞、拉丁舞等课程。", text.getText().toString());
	}

	@Test
	public void editInfoChangesNameAndEmailOnTheServer() {
		SetActivity set = settings();
		tap(set, "修改资料");
		assertEquals("EditInfoActivity", pageOf(nextPage(set)));
		// The form is opened directly because nextPage only yields the intent; the email field
		// showing the profile address marks the form as loaded before typing.
		EditInfoActivity page = open(EditInfoActivity.class);
		TextView email = (TextView) page.findViewById(R.id.email0);
		waitUntil(() -> email.getText().toString().equals("zhangxw@example.com"));
		type(page, R.id.truename0, "张舞");
		type(page, R.id.email0, "zw@example.com");
		page.findViewById(R.id.tijiaoImageView1).performClick();
		assertEquals("SetActivity", pageOf(nextPage(page)));
		Map<String, String> user = server.rows("users").get(0);
		assertEquals("张舞", user.get("truename"));
		assertEquals("zw@example.com", user.get("email"));
	}

	@Test
	public void feedbackIsStored() {
		SetActivity set = settings();
		tap(set, "留言反馈");
		assertEquals("LiuyanActivity", pageOf(nextPage(set)));
		LiuyanActivity page = open(LiuyanActivity.class);
		type(page, R.id.namex1, "课程");
		type(page, R.id.jianjie1, "希望加开晚班");
		page.findViewById(R.id.tijiaoImageView2).performClick();
		assertEquals("SetActivity", pageOf(nextPage(page)));
		List<Map<String, String>> feedback = server.rows("feedback");
		Map<String, String> last = feedback.get(feedback.size() - 1);
		assertEquals("13800000001 课程 希望加开晚班", last.get("hy") + " " + last.get("namex") + " " + last.get("jianjie"));
	}

	@Test
	public void emptyFieldsAreNotSent() {
		loggedIn("13800000001", "student", "dev-s1");
		EditInfoActivity info = open(EditInfoActivity.class);
		waitUntil(() -> ((TextView) info.findViewById(R.id.email0)).getText().length() > 0);
		// Each empty field is refused on the device with its own toast, name before email and
		// title before content.
		type(info, R.id.truename0, "");
		info.findViewById(R.id.tijiaoImageView1).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		type(info, R.id.truename0, "张舞");
		type(info, R.id.email0, "");
		info.findViewById(R.id.tijiaoImageView1).performClick();
		assertEquals("请填写email", ShadowToast.getTextOfLatestToast());

		LiuyanActivity liuyan = open(LiuyanActivity.class);
		liuyan.findViewById(R.id.tijiaoImageView2).performClick();
		assertEquals("请填写意见反馈标题", ShadowToast.getTextOfLatestToast());
		type(liuyan, R.id.namex1, "课程");
		liuyan.findViewById(R.id.tijiaoImageView2).performClick();
		assertEquals("请填写意见反馈内容", ShadowToast.getTextOfLatestToast());
		// After a refusal on the device the button stays enabled; for the blank content sent to
		// the server, the wait for the button to be enabled again marks the end of that request.
		assertTrue(liuyan.findViewById(R.id.tijiaoImageView2).isEnabled());
		type(liuyan, R.id.jianjie1, " "); // blank to the server, which refuses it
		liuyan.findViewById(R.id.tijiaoImageView2).performClick();
		waitUntil(() -> liuyan.findViewById(R.id.tijiaoImageView2).isEnabled());
		assertEquals("提交失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Neither refusal changed anything: the name keeps its earlier value and feedback still
		// has a single row.
		assertEquals("张小舞", server.rows("users").get(0).get("truename"));
		assertEquals(1, server.rows("feedback").size());
	}
}
