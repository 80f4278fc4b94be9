/*
 * Shows the live camera image in one SurfaceView child and owns the camera behind it. When the
 * surface is created, a back-facing camera is chosen unless one already was. openCamera then picks
 * near-4:3 sizes closest to 640 wide, applies a supported flash mode, rotates the display 90
 * degrees and starts the preview, optionally attaching a FaceDetector fed by a per-frame callback.
 * onLayout centers the surface at the preview's aspect, and selectCamera and setFlashMode act on
 * the open camera and the flash list openCamera keeps.
 */
package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 相機預覽<br>
 * 顯示相機的預覽畫面，並提供該預覽畫面相機拍攝時的相關設定參數。
*/
public final class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private List supportedPreviewSizes;

	private List supportedPictureSizes;

	private ArrayList flashModes;

	private SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;

	public Camera camera;
	
	public Camera.Size previewSize;
	
	Camera.Size pictureSize;
	
	private int cameraId;
	
	private String flashMode;
	
	public boolean faceDetection;
	
	private boolean previewing;
	
	private Context context;
	
	FaceDetector faceDetector;
	
	ArrayList faces;

	public CameraPreview(Context context) {
		super(context);
		cameraId = -1;
		flashMode = null;
		faceDetection = false;
		previewing = false;
		faceDetector = null;
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.context = context;
	}

	// 找出長寬比接近 4:3 且寬度最接近 w 的尺寸，找不到時逐步放寬誤差
	private static Camera.Size chooseSize(List camSizes, int w, int h) {
		Camera.Size result = null;
		double tolerance = 0.01;
		double ratio = 1.3333333333333333;
		// Tolerance grows tenfold per pass (0.01, 0.1, 1, ...) until a size qualifies. E.g. with
		// 1280x720 (1.78) and 800x480 (1.67), neither passes at 0.01 or 0.1 and both pass at 1, so
		// 800x480 wins because |800-640| = 160 < 640.
		for(; result == null; tolerance *= 10) {
			double best = Double.MAX_VALUE;
			for(Iterator iterator = camSizes.iterator(); iterator.hasNext();) {
				Camera.Size size = (Camera.Size)iterator.next();
				double ar = (double)size.width / (double)size.height;
				if(Math.abs(ar - ratio) <= tolerance && Math.abs(size.width - w) < best) {
					result = size;
					best = Math.abs(size.width - w);
				}
			}
		}
		return result;
	}

	/**
	 * Returns name itself, not the list entry, when any allowed entry contains it as a substring;
	 * returns null for a null list or no match.
	 */
	private static String findMatch(String name, ArrayList allowed) {
		if( allowed != null ) {
			for( int counter = 0; counter < allowed.size(); counter ++ ) {
				String allow = (String) allowed.get(counter);
				if( allow.contains(name) == true )
					return name;
			}
		}
		return null;
	}

	/**
	 * Keeps each mode from modeArray, in its order and at most once, that is a substring of some
	 * camera-reported mode; setting index to the list size ends the inner scan after the first
	 * hit. Returns null when either list is null.
	 */
	private static ArrayList filterSupported(List modeList, ArrayList modeArray) {
		if( modeArray != null && modeList != null ) {
			ArrayList result = new ArrayList();
			for( int counter = 0; counter < modeArray.size(); counter ++ ) {
				for( int index = 0; index < modeList.size(); index ++ ) {
					String match = (String) modeArray.get(counter);
					String toMatch = (String) modeList.get(index);
					if( toMatch.contains(match) == true ) {
						result.add(modeArray.get(counter));
						index = modeList.size();
					}
				}
			}
			return result;
		}
		return null;
	}
	
	private void releaseCamera() {
		if( camera != null ) {
		    camera.stopPreview();
		    camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		previewing = false;
		if( faceDetector != null )
			faceDetector.release();
	}
	
	private void openCamera(final int id) {

		// Releasing first means Camera.open is never called while this view still holds a camera;
		// if open throws, the method returns with camera null.
		releaseCamera();
		try {
			if( this.camera == null )
				camera = Camera.open(id);
		} catch (Exception e) {
			return;
		}
		if( this.camera != null ) {
			this.camera.stopPreview();						
			Parameters parameters = this.camera.getParameters();
			supportedPreviewSizes = parameters.getSupportedPreviewSizes();
			supportedPictureSizes = parameters.getSupportedPictureSizes();
			// Sizes are recomputed only when the camera reports both lists; otherwise the sizes
			// chosen earlier are applied.
			if( supportedPreviewSizes != null && supportedPictureSizes != null ) {
				previewSize = chooseSize(supportedPreviewSizes, 640, 480);
				pictureSize = chooseSize(supportedPictureSizes, 640, 480);
				Log.i( "onLayout", "------------------------------------" );
			}
			
			parameters.setPreviewSize(previewSize.width, previewSize.height);
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
			
			// A null flashMode (first open, or after selectCamera) discards the old list, so the
			// supported list is rebuilt and the mode is read back from the camera; a non-null mode
			// is reapplied unchanged.
			if( flashMode == null ) {
				flashModes = null;
			} else {
				parameters.setFlashMode(flashMode);
			}

			if( flashModes == null ) {
				flashModes = new ArrayList();
				flashModes.add(Parameters.FLASH_MODE_OFF);
				flashModes.add(Parameters.FLASH_MODE_ON);
				flashModes.add(Parameters.FLASH_MODE_AUTO);
				flashModes = filterSupported(parameters.getSupportedFlashModes(), flashModes);
				flashMode = findMatch(parameters.getFlashMode(), flashModes);
				if( flashMode != null )
					parameters.setFlashMode(flashMode);
			}

			this.camera.setParameters(parameters);
			
			try {
				// Lets onLayout pick up the newly chosen previewSize.
				this.requestLayout();
				this.camera.setPreviewDisplay(this.surfaceHolder);
				// Portrait display; onLayout swaps the preview's sides and FaceDetector.detect
				// rotates frames to match.
				this.camera.setDisplayOrientation(90);
				this.camera.startPreview();
				previewing = true;
				if( this.faceDetection ) {
					faceDetector = new FaceDetector(this.context);
					faces = new ArrayList();
					CameraInfo info = new CameraInfo();
					Camera.getCameraInfo(id, info);
					// Front-camera frames are mirrored before detection.
					if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
						faceDetector.setMirror(true);
					faceDetector.start(camera);
					camera.setPreviewCallback(new PreviewFrameCallback(this));
				}
			} catch (IOException ex) {
				previewing = false;
				Log.e("Preview", "IOException caused by setPreviewDisplay() and setPreviewCallback()", ex);
			}
			
		}
		
	}
	
	public final int selectCamera(final int id) {
		// Switches only when more than one camera exists and a preview is running; clearing
		// flashMode makes openCamera rebuild the flash list for the new camera. Returns the
		// current id, unchanged when no switch happens.
		if( Camera.getNumberOfCameras() > 1 && this.previewing == true ) {
			flashMode = null;
			openCamera(id);
			cameraId = id;
		}
		return cameraId;
	}
	
	public final String setFlashMode(final String mode) {
		// A null mode reapplies the current mode; any other mode is matched against the supported
		// list, and an unsupported one sets flashMode to null, applies nothing and returns null.
		// Needs an open camera whenever the mode ends up non-null.
		if( mode != null ) {
			flashMode = findMatch(mode, flashModes);
		}
		if( flashMode != null ) {
			Parameters parameters = this.camera.getParameters();
			parameters.setFlashMode(flashMode);
			this.camera.setParameters(parameters);
		}
		return flashMode;
	}

	public final ArrayList getFaces() {
		return faces;
	}
	
	@Override
	protected final void onLayout(boolean flag, int l, int t, int r, int b) {
		if( this.getChildCount() > 0 ) {
			View child = getChildAt(0);
			int width = r - l;
			int height = b - t;
			int previewWidth = width;
			int previewHeight = height;
			// The display is rotated 90 degrees, so the preview's width and height are swapped.
			if( previewSize != null ) {
				previewWidth = previewSize.height;
				previewHeight = previewSize.width;
			}
			// Fits the child centered at the preview aspect. E.g. a 1080x1920 view with a 640x480
			// preview uses 480x640; 1080*640 is not above 1920*480, so the height becomes
			// 640*1080/480 = 1440 and the child spans 240 to 1680.
			if (width * previewHeight > height * previewWidth) {
				final int scaledChildWidth = previewWidth * height / previewHeight;
				child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
			} else {
				final int scaledChildHeight = previewHeight * width / previewWidth;
				child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
			}
		}
	}

	@Override
	protected final void onMeasure(int wSpec, int hSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), wSpec), resolveSize(getSuggestedMinimumHeight(), hSpec));
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		if( Camera.getNumberOfCameras() > 0 ) {
			this.releaseCamera();
			// Only when no camera was chosen yet: takes each index in turn and stops at the first
			// back-facing one, ending on the last camera if none faces back.
			if( this.cameraId < 0 ) {
				CameraInfo info = new CameraInfo();
				for( int counter = 0; counter < Camera.getNumberOfCameras(); counter ++ ) {
					Camera.getCameraInfo(counter, info);
					this.cameraId = counter;
					if( info.facing == CameraInfo.CAMERA_FACING_BACK )
						counter = Camera.getNumberOfCameras();
				}
			}
			this.openCamera(cameraId);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		this.releaseCamera();
		if( faceDetector != null )
			faceDetector.release();
	}

}
