/*
 * Dialog button handler for the gallery that just cancels the dialog, closing it with no other
 * action.
 */
package app.camera;

import android.content.DialogInterface;

import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;

/**
 * gallery cancel button listener class
 *
 */
public final class GalleryCancelListener implements DialogInterface.OnClickListener {
	public GalleryCancelListener(GalleryActivity a) {
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
