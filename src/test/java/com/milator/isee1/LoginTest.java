/*
 * Tests the login page's SMS-code and password logins and its forgot-password request against the
 * test server's tables. code() requests a code for a phone and reads back the one the server
 * recorded in sms_codes, using the row count before the request to find the new row. codeLogin()
 * runs a full code login and returns the simple name of the page it opens. prefs() writes to the
 * app's "etown" preferences before the page is opened.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void prefs(Context context, String key, String value) {
		// Mode 0 is MODE_PRIVATE; commit() writes synchronously, so a page opened next reads the
		// value.
		context.getSharedPreferences("etown", 0).edit().putString(key, value).commit();
	}

	/** Asks for the code on the login page and returns the code the server recorded for the phone. */
	private String code(LoginActivity login, String phone) {
		type(login, R.id.loginUserNameEdit, phone);
		// The rows are counted before the tap, so the new code is the row at index sent even when
		// earlier codes exist.
		int sent = server.rows("sms_codes").size();
		login.findViewById(R.id.yzmBtn).performClick();
		waitUntil(() -> server.rows("sms_codes").size() > sent);
		List<Map<String, String>> codes = server.rows("sms_codes");
		assertEquals(phone, codes.get(sent).get("phone"));
		// The code button stays disabled right after a code is sent.
		assertFalse(login.findViewById(R.id.yzmBtn).isEnabled());
		return codes.get(sent).get("yzm");
	}

	private String codeLogin(String phone) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.loginYzm, code(login, phone));
		tap(login, "登录");
		return pageOf(nextPage(login));
	}

	@Test
	public void codeLoginFirstSetsThePasswordThenOpensTheStudentOrTeacherHome() {
		device("dev-new");
		assertEquals(View.GONE, open(LoginActivity.class).findViewById(R.id.passwordRow).getVisibility());
		// The first code login for 13800000001 goes to password setting, and the user's stored
		// device id becomes this device.
		assertEquals("EditpwdActivity", codeLogin("13800000001"));
		assertEquals("dev-new", server.rows("users").get(0).get("deviceid"));
		// getUsr holds the phone at index 0 and the role at index 1.
		assertEquals("13800000001", Funcs.getUsr(app)[0]);

		assertEquals("HomeActivity", codeLogin("13800000002"));
		assertEquals("HomeTActivity", codeLogin("13900000001"));
		assertEquals("teacher", Funcs.getUsr(app)[1]);
	}

	@Test
	public void wrongCodeUnknownPhoneAndWrongPasswordAreRefused() {
		device("dev-new");
		LoginActivity login = open(LoginActivity.class);
		// Adding a digit makes the code wrong; the refusal toast is read at once, without waiting.
		type(login, R.id.loginYzm, code(login, "13800000001") + "9");
		tap(login, "登录");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		login = open(LoginActivity.class);
		// A correct code for an unknown phone passes the code check but is refused in the server's
		// reply, so that toast is awaited.
		type(login, R.id.loginYzm, code(login, "13700000000"));
		tap(login, "登录");
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("您填写的手机号系统中不存在"));

		// The password attempt runs with xgmm set to "has".
		prefs(app, "xgmm", "has");
		login = open(LoginActivity.class);
		type(login, R.id.loginUserNameEdit, "13800000001");
		type(login, R.id.loginPasswordEdit, "654321");
		tap(login, "登录");
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("用户名或密码不正确"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed password login neither opens a page nor changes the stored device id.
		assertEquals("dev-s1", server.rows("users").get(0).get("deviceid"));
	}

	@Test
	public void aCodeCountsOnlyForThePhoneItWasSentTo() {
		device("dev-new");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.loginUserNameEdit, "13800000002");
		// "0" is tried without any code having been requested, and is refused.
		type(login, R.id.loginYzm, "0");
		tap(login, "登录");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

		// Clearing toasts makes sure the next assertion reads a new refusal, not the one from the
		// earlier attempt.
		ShadowToast.reset();
		type(login, R.id.loginYzm, code(login, "13800000001"));
		// The code was sent to 13800000001, so changing the phone afterwards must make it invalid.
		type(login, R.id.loginUserNameEdit, "13800000002");
		tap(login, "登录");
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordIsRecordedForAKnownPhoneOnly() {
		prefs(app, "xgmm", "has");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.loginUserNameEdit, "13700000000");
		login.findViewById(R.id.wjmmBtn).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您填写的手机号系统中不存在"));
		// The unknown phone leaves the password_resets table empty.
		assertEquals(0, server.rows("password_resets").size());

		type(login, R.id.loginUserNameEdit, "13800000002");
		login.findViewById(R.id.wjmmBtn).performClick();
		// The button turns disabled only after the request, so it is awaited before the table is
		// read.
		waitUntil(() -> !login.findViewById(R.id.wjmmBtn).isEnabled());
		assertEquals("13800000002", server.rows("password_resets").get(0).get("usernamex"));
	}
}
