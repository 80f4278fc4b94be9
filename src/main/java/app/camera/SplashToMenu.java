/*
 * Runnable that moves from the splash screen to the menu: it starts MenuActivity, then finishes
 * the splash activity so Back does not return to it.
 */
package app.camera;

import android.content.Intent;

import net.ixvolia.games.kycam.zhtw.googleplay.free.FristSplashActivity;
import net.ixvolia.games.kycam.zhtw.googleplay.free.MenuActivity;

/**
 * opens the menu activity and closes the splash activity
 *
 */
public final class SplashToMenu implements Runnable {

	private FristSplashActivity activity;
	
	public SplashToMenu(FristSplashActivity splashActivity) {
		activity = splashActivity;
	}
	
	@Override
	public void run() {
		activity.startActivity(new Intent(activity, MenuActivity.class));
		activity.finish();
	}

}
