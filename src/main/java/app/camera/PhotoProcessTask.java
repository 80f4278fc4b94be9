package app.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

import net.ixvolia.games.kycam.zhtw.googleplay.free.EditorActivity;
import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;
import net.ixvolia.games.kycam.zhtw.googleplay.free.PreviewActivity;

public final class PhotoProcessTask extends AsyncTask {
	
	private PreviewActivity activity;

	public PhotoProcessTask(PreviewActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Bitmap photo, rotated, frame, oriented;

		// Decoding an image array.
		photo = BitmapFactory.decodeByteArray(((byte[][]) params)[0], 0,
				((byte[][]) params)[0].length);

		// Create a matrix for rotating the photo.
		Matrix matrix = new Matrix();
		// Rotates the photo 90 degrees into portrait; createBitmap then gives a width and height
		// equal to the old height and width.
		matrix.setRotate(90);
		
		// Rotate the photo.
		rotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
					photo.getHeight(), matrix, true);
		
		// If is front camera, mirror the photo.
		if (PreviewActivity.getCameraId(activity) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			matrix = new Matrix();
			// Flips the image on the y axis for the front camera.
			matrix.setValues(new float[] { 
					1, 0, 0,
					0, -1, 0,
					0, 0, 1 });
			oriented = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(),
							rotated.getHeight(), matrix, true);
		} else {
			oriented = rotated;
		}

		// Load the frame overlay of the selected frame style.
		frame = BitmapFactory.decodeResource(activity.getResources(),
					FrameStyle.frames[PreviewActivity.getFrameId(activity)]);
		
		// Create the result bitmap.
		Bitmap resultBitmap = Bitmap.createBitmap(oriented.getWidth(),
				oriented.getHeight(), Bitmap.Config.RGB_565);
		
		// Create a new canvas to draw result bitmap.
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		ColorMatrix cMatrix = new ColorMatrix();
	        
		// Set saturation to achieving the effect of gray scale.
		cMatrix.setSaturation(0);
		
		// Config the paint by the color matrix.
		paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		// Saturation 0 draws the photo in grayscale into an RGB_565 bitmap, which has no alpha.
		canvas.drawBitmap(oriented, 0, 0, paint);
		
		// Set the matrix of bitmap mapping.
		Matrix matrix2 = new Matrix();
		// The frame is stretched to the exact size of the photo; for example, a 480x640 frame on a
		// 960x1280 photo gets a scale of 2x2.
		matrix2.setScale((float) resultBitmap.getWidth()
				/ frame.getWidth(),
				(float) resultBitmap.getHeight()
				/ frame.getHeight());
		
		// Draw the frame over the result bitmap.
		new Canvas(resultBitmap).drawBitmap(frame, matrix2, null);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG quality 100; the whole image is passed as an intent extra.
		resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		byte[] jpeg = stream.toByteArray();
		Intent intent = new Intent();
		intent.putExtra("byteArray", jpeg);

		// Check if face detection is on.
		if (PreviewActivity.getCameraPreview().faceDetection == true) {
			Bundle bundle = new Bundle();
			// getFaceRects may return null here if no faces were set.
			bundle.putParcelableArrayList("FaceList", (PreviewActivity.getOverlayView()
					.getFaceRects()));
			// Assigning camera parameter and config parameter.
			bundle.putFloat("ForPreviewScale", (float) PreviewActivity.getCameraPreview().pictureSize.width
							/ (float) PreviewActivity.getCameraPreview().previewSize.width);
			// The ratio of picture width to preview width maps preview coordinates onto the
			// full-size photo.
			bundle.putFloat("ForDrawScale", PreviewActivity.getOverlayView().scale);
			bundle.putInt("Block", PreviewActivity.getOverlayView().padding);

			bundle.putInt("FaceId", PreviewActivity.getFrameImageRes(activity));
			bundle.putInt("FaceId_selector", PreviewActivity.getFrameBoxRes(activity));
			intent.putExtras(bundle);
			intent.setClass(activity, EditorActivity.class);
			activity.startActivity(intent);
			
			return "ok";
		}
		intent.setClass(activity, GalleryActivity.class);
		activity.startActivity(intent);
		return "ok";
	}

}
