/*
 * Dialog button handler for the menu that simply cancels the dialog, whichever button was pressed.
 */
package app.camera;

import android.content.DialogInterface;

import net.ixvolia.games.kycam.zhtw.googleplay.free.MenuActivity;

/**
 * menu cancel button listener class
 *
 */
public final class MenuCancelListener implements DialogInterface.OnClickListener {
	public MenuCancelListener(MenuActivity a) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
