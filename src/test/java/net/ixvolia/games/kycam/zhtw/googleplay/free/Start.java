/*
 * Follows the chain of screens that the app opens by itself from the launcher intent. It builds
 * each screen from the intent that started it and prints its name. It then advances the main
 * looper by 500 ms and takes the next intent that screen started.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric the way the launcher does and prints each screen that opens:
 * mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		while (intent != null) {
			// The intent names its activity only as a class name, so the class is loaded by
			// reflection.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			System.out.println("Screen opened: " + screen.getSimpleName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// The loop ends with null when a screen starts nothing within 500 ms.
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}
}
