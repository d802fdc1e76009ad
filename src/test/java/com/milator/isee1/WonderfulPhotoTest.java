/*
 * Exercises the single-photo screen. photo601() opens photo 601 of album 511 and waits until both
 * the picture and the zoom view have drawables, and the tests then drive likes, mail requests,
 * saving, zoom, sharing and back. Results are read from toasts, dialogs, broadcast intents,
 * started screens and the server's photos, photo_likes, email_requests and users rows. touch()
 * builds multi-pointer MotionEvents so the zoom view can be pinched.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WonderfulPhotoTest extends AppTestBase {

	/** The save folder is fixed when the photo screen is first loaded: on external storage when mounted. */
	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private WonderfulMomentContent2Activity photo601() {
		WonderfulMomentContent2Activity photo = open(WonderfulMomentContent2Activity.class, "idx", "601", "idx1", "511",
				"namex", "第一场");
		waitUntil(() -> photo.wonderful2Pic.getDrawable() != null && photo.wmimg.getDrawable() != null);
		return photo;
	}

	private static Map<String, String> row(String table, String column, String value) {
		// findFirst().get() throws when no row matches, so a missing row fails the test.
		return server.rows(table).stream().filter(r -> r.get(column).equals(value)).findFirst().get();
	}

	@Test
	public void photoShowsCountsAViewLikesMailsSavesZoomsSharesAndGoesBack() {
		loggedIn("13800000001", "student", "dev-s1");
		WonderfulMomentContent2Activity photo = photo601();
		assertEquals("第一场", ((TextView) photo.findViewById(R.id.wonderful2topic)).getText().toString());
		// After the photo opens, kan in the server's row reads 6.
		assertEquals("6", row("photos", "idx", "601").get("kan"));

		tap(photo, "点赞");
		// After two taps photo_likes holds two rows, only one toast has been shown, and the second
		// row belongs to this student.
		tap(photo, "点赞");
		waitUntil(() -> server.rows("photo_likes").size() == 2);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("13800000001", server.rows("photo_likes").get(1).get("usernamex"));

		photo.email2.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation dialog shows the profile email; confirming records one request carrying
		// album 511 as idx1 and photo 601 as idx.
		assertTrue(shadowOf(ask).getMessage().toString().contains("zhangxw@example.com"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("原图会在24小时内"));
		List<Map<String, String>> mails = server.rows("email_requests");
		assertEquals(1, mails.size());
		assertEquals("511", mails.get(0).get("idx1"));
		assertEquals("601", mails.get(0).get("idx"));

		photo.baocun2.performClick();
		// Saving announces the file with a broadcast whose data is the saved path; with storage
		// mounted, that path must end in /good/savePic/blue.png and must not lie under /mnt/.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		File saved = new File(scan.getData().getPath());
		assertTrue(saved.getPath().endsWith("/good/savePic/blue.png") && !saved.getPath().startsWith("/mnt/"));
		assertTrue(saved.length() > 0);

		photo.wonderful2Pic.performClick();
		assertEquals(View.VISIBLE, photo.wmimg.getVisibility());
		assertEquals(View.GONE, photo.wmll2.getVisibility());
		tap(photo, "关闭大图");
		assertEquals(View.GONE, photo.wmimg.getVisibility());
		assertEquals(View.VISIBLE, photo.wmll2.getVisibility());
		// Closing the zoom view brings back the detail layout and leaves the screen in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, photo.getRequestedOrientation());

		tap(photo, "分享");
		Intent share = nextPage(photo);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The share is a chooser wrapping an intent whose text holds the photo link with
		// idx_canshu=601.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.contains("idx_canshu=601"));

		tap(photo, "返回");
		Intent back = nextPage(photo);
		assertEquals("WonderfulMomentContentActivity", pageOf(back));
		assertEquals("511", back.getStringExtra("idx"));
		assertEquals("第一场", back.getStringExtra("namex"));
	}

	@Test
	public void mailNeedsTheProfileAddressAndAFailedRequestCanBeRetried() {
		loggedIn("13800000003", "student", "dev-s3");
		WonderfulMomentContent2Activity photo = photo601();
		photo.email2.performClick();
		// User 13800000003 has no profile email, so mailing sends them to EditInfoActivity with a
		// toast asking them to set one first.
		assertEquals("EditInfoActivity", pageOf(nextPage(photo)));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("请先设置邮箱"));

		loggedIn("13800000001", "student", "dev-s1");
		photo = photo601();
		row("users", "usernamex", "13800000001").put("email", ""); // removed elsewhere after the photo opened
		photo.email2.performClick();
		// The mail button is disabled while the dialog is up and until the request answers; the
		// server refuses because the email is now empty, so no request row is stored.
		assertFalse(photo.email2.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// sent is an effectively final copy for the lambda, because photo was reassigned.
		WonderfulMomentContent2Activity sent = photo;
		waitUntil(() -> sent.email2.isEnabled());
		assertEquals("照片发送失败，请联系我们客服", ShadowToast.getTextOfLatestToast());
		assertTrue(server.rows("email_requests").isEmpty());
	}

	@Test
	public void saveWaitsForThePictureAndReportsAFailedWrite() {
		loggedIn("13800000001", "student", "dev-s1");
		row("photos", "idx", "602").put("pic", "files/none.png"); // its file is missing
		WonderfulMomentContent2Activity photo = open(WonderfulMomentContent2Activity.class, "idx", "602", "idx1", "511",
				"namex", "第一场");
		waitUntil(() -> photo.wmimg.getDrawable() != null);
		// Photo 602's picture never loads, so save is tapped with no picture present and the
		// button must stay enabled.
		photo.baocun2.performClick();
		assertTrue(photo.baocun2.isEnabled());

		photo601().baocun2.performClick();
		File saved = new File(shadowOf(app).getBroadcastIntents().get(0).getData().getPath());
		assertTrue(saved.delete() && saved.mkdir()); // a folder now takes the picture's name
		WonderfulMomentContent2Activity again = photo601();
		// The next save cannot write over the folder and reports a storage error toast, again
		// leaving the button enabled; the folder is deleted afterwards so later saves can succeed.
		again.baocun2.performClick();
		assertEquals("保存失败，请检查手机存储", ShadowToast.getTextOfLatestToast());
		assertTrue(again.baocun2.isEnabled());
		saved.delete();
	}

	/**
	 * Builds an event with one pointer per x value, with ids 0 to n-1 and every y at 100; callers
	 * put the pointer index into action for POINTER_DOWN and POINTER_UP.
	 */
	private static MotionEvent touch(int action, float... xs) {
		int n = xs.length;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomViewPinchesWithTwoFingersAndATapClosesIt() {
		loggedIn("13800000001", "student", "dev-s1");
		WonderfulMomentContent2Activity photo = photo601();
		photo.wonderful2Pic.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Shifts index 1 into the action's pointer-index bits, which marks the second finger in
		// POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
		// The fingers start 100 apart (100 and 200) and end 200 apart (50 and 250), so the image
		// matrix must scale by 2.
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 50, 250));
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50));
		float[] m = new float[9];
		photo.wmimg.getImageMatrix().getValues(m);
		assertEquals(2f, m[Matrix.MSCALE_X], 0.001f);
		assertEquals(View.VISIBLE, photo.wmimg.getVisibility());

		// A single down and up with no movement counts as a tap and closes the zoom view.
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		photo.wmimg.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		assertEquals(View.GONE, photo.wmimg.getVisibility());
		assertEquals(View.VISIBLE, photo.wmll2.getVisibility());
	}
}
