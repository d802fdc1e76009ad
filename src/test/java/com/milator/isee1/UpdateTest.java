/*
 * Checks the update prompt on the teacher home: with the stored version newer, a dialog appears
 * whose positive button opens the apk URL on the server's port; with update_version set to 1, no
 * dialog appears.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTestBase {

	@Test
	public void newerVersionOffersTheApk() {
		loggedIn("13900000001", "teacher", "dev-t1");
		HomeTActivity home = open(HomeTActivity.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent apk = nextPage(home);
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://127.0.0.1:" + server.port() + "/isee/files/isee1.apk", apk.getDataString());
	}

	@Test
	public void sameVersionShowsNothing() {
		server.rows("settings").stream().filter(r -> r.get("key").equals("update_version")).forEach(r -> r.put("value", "1"));
		loggedIn("13900000001", "teacher", "dev-t1");
		open(HomeTActivity.class);
		// Nothing signals that no dialog will come, so the test lets 1.5 seconds of wall-clock
		// time pass before asserting there is none.
		long end = System.currentTimeMillis() + 1500;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
