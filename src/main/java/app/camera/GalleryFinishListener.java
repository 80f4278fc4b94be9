/*
 * Dialog button handler that finishes the gallery activity it was built with, whichever button was
 * pressed.
 */
package app.camera;

import android.content.DialogInterface;

import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;

/**
 * gallery finish app button listener class
 *
 */
public final class GalleryFinishListener implements DialogInterface.OnClickListener {
	private GalleryActivity activity;
	public GalleryFinishListener(GalleryActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
