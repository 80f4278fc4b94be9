/*
 * Opens the bill screen whenever a menu button is pressed down. It returns false, so the touch is
 * not consumed and the view's own touch handling still runs.
 */
package app.camera;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import net.ixvolia.games.kycam.zhtw.googleplay.free.BillActivity;
import net.ixvolia.games.kycam.zhtw.googleplay.free.MenuActivity;

/**
 * menu button touch listener class
 *
 */
public final class MenuTouchListener implements View.OnTouchListener {
	private MenuActivity activity;
	
	public MenuTouchListener(MenuActivity a) {
		activity = a;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// open the bill activity
			activity.startActivity(new Intent(activity, BillActivity.class));
			break;
		}
		return false;
	}

}
