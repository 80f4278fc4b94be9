/*
 * Checks that the launcher entry is FristSplashActivity, which starts nothing and does not finish
 * during setup. Once the main looper is advanced by 500 ms, it starts MenuActivity and finishes.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void launcherShowsSplashThenMenuAfterHalfASecond() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(FristSplashActivity.class.getName(), launch.getComponent().getClassName());
		FristSplashActivity splash = Robolectric.buildActivity(FristSplashActivity.class, launch).setup().get();

		// peek leaves the queue untouched, so the later getNextStartedActivity still sees the menu
		// intent.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		assertFalse(splash.isFinishing());

		// Runs the main-looper work posted for up to 500 ms, which includes the splash's delayed
		// switch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
