/*
 * Camera callback that passes each captured picture's bytes to a background PhotoProcessTask
 * stored on PreviewActivity.
 */
package app.camera;

import android.hardware.Camera;

import net.ixvolia.games.kycam.zhtw.googleplay.free.PreviewActivity;

public final class PictureSaveCallback implements Camera.PictureCallback {

	private PreviewActivity activity;
	
	public PictureSaveCallback(PreviewActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onPictureTaken(byte[] photoData, Camera camera) {
		// Creates a new task for each shot, because an AsyncTask instance can be executed only
		// once.
		PreviewActivity.setPhotoTask(new PhotoProcessTask(activity));
		PreviewActivity.getPhotoTask().execute(new byte[][] { photoData });
	}
	
}
