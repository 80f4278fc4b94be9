/*
 * Finds faces in camera preview frames with an OpenCV cascade classifier, the native library being
 * loaded with the class. start must run first: it sizes the frame buffers to the camera's preview,
 * derives minimum and maximum face sizes from the frame height and builds the classifier. detect
 * then converts each NV21 frame to gray, mirrors it if asked, rotates it to portrait and stores
 * the found rectangles in the faces list, and release frees the buffers.
 */
package app.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.ixvolia.games.kycam.zhtw.googleplay.free.R;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.Objdetect;

/**
 * 人臉偵測<br>
 * 處理預覽的畫面中是否有人臉存在，同時，也將人臉的資訊進行儲存。
*/
public final class FaceDetector {

	static {
		System.loadLibrary("opencv_java");
	}
	
	private Mat grayFrame;
	private Mat flippedFrame;
	
	private boolean loaded;
	private boolean mirror;
	
	private CascadeClassifier classifier;
	private MatOfRect detections;
	private Mat yuvFrame;
	private ArrayList faces;
	private float minFaceRatio;
	private float maxFaceRatio;
	private int minFaceSize;
	private int maxFaceSize;
	private Size minSize;
	private Size maxSize;
	private int scaleDivisor;

	private File cascadeFile;
	private Context context;

	FaceDetector(Context context) {
		loaded = false;
		mirror = false;
		minFaceRatio = 0.15f;
		maxFaceRatio = 1.0f;
		minFaceSize = 0;
		maxFaceSize = 0;
		minSize = null;
		maxSize = null;
		scaleDivisor = 1;
		this.context = context;
	}

	private void loadCascade() {
		// CascadeClassifier reads from a file path, so the raw resource is first copied into a
		// private app directory.
		InputStream is = context.getResources().openRawResource(R.raw.lbpcascade_frontalface);
		File cascadeDir = null;
		try {
			cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
			cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
			FileOutputStream os = new FileOutputStream(cascadeFile);
			int bytesRead;
			byte buffer[] = new byte[4096];
			while( (bytesRead = is.read(buffer)) != -1 ) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
			classifier = new CascadeClassifier(cascadeFile.getAbsolutePath());
			// An empty classifier is dropped so that detect tries loading again on its next call.
			if( classifier.empty() )
				classifier = null;
			else
				cascadeDir.delete();
		} catch(FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public final void start(Camera camera) {
		if( loaded == false && camera != null ) {
			if( yuvFrame != null ) {
				yuvFrame.release();
				yuvFrame = null;
			}
			int frameHeight = camera.getParameters().getPreviewSize().height;
			int frameWidth = camera.getParameters().getPreviewSize().width;
			if( frameHeight * frameWidth != 0 ) {
				// YUV420sp has a full luma plane plus half as many chroma rows, e.g. 480 + 240 =
				// 720 rows of 640 bytes for a 640x480 preview.
				yuvFrame = new Mat(frameHeight / 2 + frameHeight, frameWidth, CvType.CV_8UC1);
				grayFrame = new Mat();
				flippedFrame = new Mat();
				faces = new ArrayList();
				boolean sizesSet = minFaceSize > 0 && maxFaceSize > 0;
				if( !sizesSet ) {
					// With the default ratios a 480-row frame gives a minimum of 72 and a maximum
					// of 480 pixels; sizes already set are kept.
					float ratio = (float) frameHeight * minFaceRatio;
					if( Math.round(ratio) > 0 ) {
						this.minFaceSize = Math.round(ratio / scaleDivisor);
						this.maxFaceSize = Math.round((float) frameHeight * maxFaceRatio / scaleDivisor);
						this.minSize = new Size(minFaceSize, minFaceSize);
						this.maxSize = new Size(maxFaceSize, maxFaceSize);
					}
					if( detections == null )
						detections = new MatOfRect();
				}
				// Set before the cascade loads, so later start calls do nothing even if loading
				// failed.
				loaded = true;
				loadCascade();
			}
		}
	}

	public final void setMirror(boolean mirror) {
		this.mirror = mirror;
	}
	
	public final void detect(byte[] data) {
		// Without a classifier the frame is skipped and loading is retried.
		if( classifier == null ) {
			loadCascade();
		} else {
			if( yuvFrame != null && data != null ) {
				yuvFrame.put(0, 0, data);
				if( minFaceSize > 0 && maxFaceSize > 0 ) {
					Imgproc.cvtColor(yuvFrame, grayFrame, Imgproc.COLOR_YUV420sp2GRAY, 1);
					// Mirroring happens first; transposing and then flipping around the vertical
					// axis turns the frame 90 degrees clockwise, like the preview's display
					// rotation.
					if( mirror )
						Core.flip(grayFrame, grayFrame, 1);
					Core.flip(grayFrame.t(), flippedFrame, 1);
					// Scale step 1.2 and at least 3 neighbouring hits per face, limited to the
					// derived size range.
					classifier.detectMultiScale(flippedFrame, detections, 1.2D, 3, Objdetect.CASCADE_SCALE_IMAGE, minSize, maxSize);
					// Holds only the latest frame's faces; each Rect is left, top, right, bottom
					// in the rotated frame.
					faces.clear();
					if( detections.toArray().length > 0 ) {
						for( int counter = 0; counter < detections.toArray().length; counter ++ ) {
							faces.add(
									new Rect(
											(int) detections.toArray()[counter].tl().x, 
											(int) detections.toArray()[counter].tl().y,
											(int) detections.toArray()[counter].br().x, 
											(int) detections.toArray()[counter].br().y
									)
							);
						}
						detections.release();
					}
				}
			}
		}
	}
	public final boolean isLoaded() {
		return loaded;
	}
	public final ArrayList getFaces() {
		return faces;
	}
	public final void release() {
		if( yuvFrame != null )
			yuvFrame.release();
		if( grayFrame != null )
			grayFrame.release();
		if( flippedFrame != null )
			flippedFrame.release();
		yuvFrame = null;
		grayFrame = null;
		flippedFrame = null;
	}
}
