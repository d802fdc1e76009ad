/*
 * Tests the password-change screen: submit opens it, fills both fields and taps the submit image.
 * The new password must reach the server whole and then work at login, and a server refusal must
 * show a failure toast. Empty or mismatching input must be refused on the phone.
 */
package com.milator.isee1;

import static com.milator.isee1.LoginTest.prefs;
import static com.milator.isee1.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditpwdTest extends AppTestBase {

	private EditpwdActivity submit(String password, String again) {
		EditpwdActivity page = open(EditpwdActivity.class);
		type(page, R.id.loginPasswordEdit0, password);
		type(page, R.id.loginPasswordEdit1, again);
		page.findViewById(R.id.tijiaoImageView).performClick();
		return page;
	}

	@Test
	public void newPasswordIsStoredOpensSettingsAndThenLogsIn() {
		loggedIn("13800000001", "student", "dev-s1");
		prefs(app, "firstlogin", "false");
		EditpwdActivity page = submit("a1b2c3", "a1b2c3");
		assertEquals("SetActivity", pageOf(nextPage(page)));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("a1b2c3", server.rows("users").get(0).get("password"));

		LoginActivity login = open(LoginActivity.class);
		// The yzmRow stays hidden for this login.
		assertEquals(View.GONE, login.findViewById(R.id.yzmRow).getVisibility());
		type(login, R.id.loginUserNameEdit, "13800000001");
		type(login, R.id.loginPasswordEdit, "a1b2c3");
		tap(login, "登录");
		assertEquals("HomeActivity", pageOf(nextPage(login)));
	}

	@Test
	public void passwordIsSentWholeAndARefusalSaysSo() {
		loggedIn("13800000001", "student", "dev-s1");
		// An & in the password must not split the form request; the stored value keeps it.
		assertEquals("SetActivity", pageOf(nextPage(submit("a1&b2", "a1&b2"))));
		assertEquals("a1&b2", server.rows("users").get(0).get("password"));

		loggedIn("13700000000", "student", "dev-s1");
		EditpwdActivity page = submit("a1b2c3", "a1b2c3");
		// The button is enabled again once the reply is handled; showedToast searches all toasts,
		// not just the latest.
		waitUntil(() -> page.findViewById(R.id.tijiaoImageView).isEnabled());
		assertTrue(ShadowToast.showedToast("密码修改失败"));
	}

	@Test
	public void emptyOrMismatchingPasswordIsNotSent() {
		loggedIn("13800000001", "student", "dev-s1");
		EditpwdActivity page = submit("", "");
		assertEquals("请填写新密码", ShadowToast.getTextOfLatestToast());
		page = submit("a1b2c3", "a1b2c4");
		assertEquals("新密码与确认新密码不一样", ShadowToast.getTextOfLatestToast());
		assertTrue(page.findViewById(R.id.tijiaoImageView).isEnabled());
		// The seeded password is unchanged, so neither attempt reached the server.
		assertEquals("123456", server.rows("users").get(0).get("password"));
	}
}
