/*
 * Checks the splash screen. splashWithImage opens it and waits until its image view has a
 * drawable, and the tests then advance the main looper three seconds to see where the timed jump
 * leads. With no user it goes to login and finishes; going home or tapping the image first leaves
 * nothing more started once the delay passes.
 */
package com.milator.isee1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

	private Splash1Activity splashWithImage() {
		Splash1Activity splash = open(Splash1Activity.class);
		ImageView flashimg = (ImageView) splash.findViewById(R.id.flashimg);
		waitUntil(() -> flashimg.getDrawable() != null);
		return splash;
	}

	@Test
	public void splashShowsTheServersImageThenNoUserGoesToLogin() {
		Splash1Activity splash = splashWithImage();
		// Nothing may start before the three-second delay has run.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("LoginActivity", pageOf(nextPage(splash)));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedStudentGoesHomeAndATeacherIsForwardedToTheTeacherHome() {
		loggedIn("13800000001", "student", "dev-s1");
		Splash1Activity splash = splashWithImage();
		// goHome1 is called directly with a null view; it must start HomeActivity at once, and the
		// empty check after three seconds shows the timed jump was cancelled.
		splash.goHome1(null);
		assertEquals("HomeActivity", pageOf(nextPage(splash)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());

		loggedIn("13900000001", "teacher", "dev-t1");
		HomeActivity home = open(HomeActivity.class);
		// A teacher opening the student home is forwarded at once to HomeTActivity.
		assertEquals("HomeTActivity", pageOf(nextPage(home)));
	}

	@Test
	public void tappingTheSplashImageOpensItsHeadlineAndCancelsTheJump() {
		loggedIn("13800000001", "student", "dev-s1");
		Splash1Activity splash = splashWithImage();
		splash.findViewById(R.id.flashimg).performClick();
		Intent headline = nextPage(splash);
		assertEquals("HeadlineContentActivity", pageOf(headline));
		assertEquals("301", headline.getStringExtra("idx"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
