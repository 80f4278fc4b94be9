/*
 * Dialog button handler that deletes the gallery's selected picture: it looks up the File at the
 * activity's selected index in its picture list and passes it to GalleryActivity.deletePicture.
 */
package app.camera;

import android.content.DialogInterface;

import java.io.File;

import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;

/**
 * gallery delete button listener class
 *
 */
public final class GalleryDeleteListener implements DialogInterface.OnClickListener {
	private GalleryActivity activity;
	public GalleryDeleteListener(GalleryActivity a) {
		activity = a;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GalleryActivity.deletePicture(activity,
				(File) GalleryActivity.getPictures(activity).get(GalleryActivity.getSelectedIndex(activity)));
	}
}
