/*
 * Checks that when the stored login names dev-other while the server binds this user to dev-s1,
 * the settings screen sends the user to login with a toast, empties the first entry of
 * Funcs.getUsr and leaves the server's binding unchanged.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SessionTest extends AppTestBase {

	@Test
	public void userLoggedInOnAnotherDeviceIsSentToLogin() {
		loggedIn("13800000001", "student", "dev-other");
		SetActivity page = open(SetActivity.class);
		assertEquals("LoginActivity", pageOf(nextPage(page)));
		assertEquals("您的账号已在其它设备登录，请重新登陆！", ShadowToast.getTextOfLatestToast());
		assertEquals("", Funcs.getUsr(app)[0]);
		assertEquals("dev-s1", server.rows("users").get(0).get("deviceid"));
	}
}
