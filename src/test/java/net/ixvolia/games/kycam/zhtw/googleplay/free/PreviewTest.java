/*
 * Tests the camera preview: which camera opens and at what sizes, face detection and the art drawn
 * for face frames, and the half-transparent image for static frames. It also tests the flash and
 * switch buttons, and picking a frame in the frame picker. Camera capabilities are set on the
 * shadow camera before a preview opens, since the preview reads them when it opens the camera.
 * Helpers compare shown bitmaps with decoded drawables.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import app.camera.FaceOverlayView;
import app.camera.FrameStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	private static Bitmap drawable(int id) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
	}

	private static void assertShows(int drawableId, View view) {
		// sameAs compares size, config and every pixel of the background with the decoded
		// drawable.
		assertTrue(((BitmapDrawable) view.getBackground()).getBitmap().sameAs(drawable(drawableId)));
	}

	/** Asserts the preview shows the static frame image of the given frame in the container's slot 1. */
	private static void assertStaticFrame(PreviewActivity preview, int frameId) {
		assertFalse(PreviewActivity.getCameraPreview().faceDetection);
		// Slot 1 of the preview container is the static frame's image.
		ImageView image = (ImageView) ((FrameLayout) preview.findViewById(R.id.layout_preview)).getChildAt(1);
		assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(drawable(FrameStyle.frames[frameId])));
		// 127 of 255 is the half transparency the static frame is shown with.
		assertEquals(127, image.getImageAlpha());
	}

	/** Makes camera 0 report these parameters when it is opened. */
	private static Camera.Parameters cameraParameters() {
		// Opening and then releasing camera 0 gets at its parameters without leaving it held.
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		camera.release();
		return parameters;
	}

	@Test
	public void opensBackCameraWithSizesNearest640AndHidesSwitchWithOneCamera() {
		Ui.addCameras(1);
		PreviewActivity preview = Ui.openPreview();
		Camera camera = PreviewActivity.getCameraPreview().camera;
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Preview and picture sizes both settle on 640x480.
		assertEquals("640x480", camera.getParameters().get("preview-size"));
		assertEquals("640x480", camera.getParameters().get("picture-size"));
		// 90 degrees turns the sensor's landscape stream upright on the portrait screen.
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		assertTrue(shadowOf(camera).isPreviewing());
		// Switch is hidden with one camera and shown once a second exists.
		assertEquals(View.INVISIBLE, preview.findViewById(R.id.CameraSwitchButton).getVisibility());

		Ui.addCameras(2);
		assertEquals(View.VISIBLE, Ui.openPreview().findViewById(R.id.CameraSwitchButton).getVisibility());
	}

	@Test
	public void opensTheBackCameraAtAnyIndexElseTheFrontOneWithMirroredDetection() {
		// The back camera is chosen even when it is not at index 0. The front one opens only when
		// no back camera exists.
		Ui.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Ui.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		Ui.openPreview();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		ShadowCamera.clearCameraInfo();
		Ui.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		Ui.openPreview();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The front sensor sends the scene turned half round; mirrored, the face stands upright.
		Matrix turn = new Matrix();
		turn.setRotate(180);
		Bitmap scene = Ui.scene(Ui.astronaut());
		FaceOverlayView overlay = PreviewActivity.getOverlayView();
		Ui.showFrame(Ui.frame(Bitmap.createBitmap(scene, 0, 0, 480, 640, turn, false)), () -> overlay.getFaceRects() != null && overlay.getFaceRects().size() == 1);
		// 188 matches the upright face's centre from the back-camera test, so the turned frame is
		// set right before detection.
		assertEquals(188, ((Rect) overlay.getFaceRects().get(0)).centerY(), 10);
		// A scene without the figure clears the face list.
		Ui.showFrame(Ui.frame(Ui.scene(null)), () -> overlay.getFaceRects().isEmpty());
	}

	@Test
	public void sizesWithout4To3WidenTheTolerance() {
		Ui.addCameras(1);
		// None of these is 4:3, so the match widens its aspect tolerance and takes the size 640
		// wide.
		cameraParameters().set("preview-size-values", "1280x720,640x360,320x180");
		Ui.openPreview();
		assertEquals("640x360", PreviewActivity.getCameraPreview().camera.getParameters().get("preview-size"));
	}

	@Test
	public void faceFrameFindsTheFaceAndDrawsItsArt() {
		Ui.addCameras(1);
		PreviewActivity preview = Ui.openPreview();
		FaceOverlayView overlay = PreviewActivity.getOverlayView();
		// No frame is saved, so frame 0, a face frame, is used and detection is on.
		assertTrue(PreviewActivity.getCameraPreview().faceDetection);

		Ui.showFrame(Ui.frame(Ui.scene(Ui.astronaut())), () -> overlay.getFaceRects() != null && overlay.getFaceRects().size() == 1);
		// The face the detector finds at about (164,142) 92x92 in the portrait frame, enlarged by
		// frame 0's zoom of 1.5 about its centre.
		Rect face = (Rect) overlay.getFaceRects().get(0);
		// The zoom of 1.5 turns 92 into 138 wide. The centre is (164+46, 142+46), which is (210,
		// 188).
		assertEquals(210, face.centerX(), 10);
		assertEquals(188, face.centerY(), 10);
		assertEquals(138, face.width(), 20);

		Bitmap screen = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(screen));
		Bitmap art = drawable(R.drawable.oma480);
		// The overlay draws in view pixels, so the face centre times scale, plus the top padding,
		// shows the art's pixel at (32, 32).
		assertEquals(art.getPixel(32, 32), screen.getPixel((int) (face.centerX() * overlay.scale), (int) (face.centerY() * overlay.scale) + overlay.padding));

		// A scene without the figure clears the face list.
		Ui.showFrame(Ui.frame(Ui.scene(null)), () -> overlay.getFaceRects().isEmpty());

		// Destroying the screen, here to make it anew, stops its render thread.
		preview.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreviewActivity.isRendering(preview));
	}

	@Test
	public void staticFrameTurnsDetectionOffAndShowsHalfTransparentFrame() {
		Ui.addCameras(1);
		// Frame 41 is the last of the 42 frames, and a static one.
		RuntimeEnvironment.getApplication().getSharedPreferences("FRAME_SETTING", Context.MODE_PRIVATE).edit().putInt("FRAME_ID", 41).commit();
		assertStaticFrame(Ui.openPreview(), 41);
	}

	@Test
	public void flashCyclesOffOnAutoAsTheCameraSupports() {
		Ui.addCameras(1);
		// This camera supports off and on, but no auto.
		cameraParameters().set("flash-mode-values", "off,on");
		PreviewActivity preview = Ui.openPreview();
		View flash = Ui.view(preview, "Flash");
		assertShows(R.drawable.flash_off, flash);
		flash.performClick();
		assertShows(R.drawable.flash_on, flash);
		assertEquals("on", PreviewActivity.getCameraPreview().camera.getParameters().getFlashMode());
		// This camera has no auto mode: the icon goes back to off and the next tap starts from off.
		flash.performClick();
		assertShows(R.drawable.flash_off, flash);
		flash.performClick();
		assertShows(R.drawable.flash_on, flash);

		// With auto supported the taps cycle off, on, auto, off, and each tap sets the camera's
		// flash mode.
		cameraParameters().set("flash-mode-values", "off,on,auto");
		preview = Ui.openPreview();
		flash = Ui.view(preview, "Flash");
		flash.performClick();
		flash.performClick();
		assertShows(R.drawable.flash_auto, flash);
		assertEquals("auto", PreviewActivity.getCameraPreview().camera.getParameters().getFlashMode());
		flash.performClick();
		assertShows(R.drawable.flash_off, flash);
		assertEquals("off", PreviewActivity.getCameraPreview().camera.getParameters().getFlashMode());

		// With no flash modes listed, a tap leaves the icon at off.
		cameraParameters().remove("flash-mode-values");
		preview = Ui.openPreview();
		flash = Ui.view(preview, "Flash");
		flash.performClick();
		assertShows(R.drawable.flash_off, flash);
	}

	@Test
	public void switchAlternatesCamerasAndTurnsFlashOff() {
		Ui.addCameras(2);
		PreviewActivity preview = Ui.openPreview();
		View flash = Ui.view(preview, "Flash");
		// Flash is turned on before the switch, so the reset to off can be seen.
		flash.performClick();
		Ui.view(preview, "Switch").performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, PreviewActivity.getCameraId(preview));
		assertShows(R.drawable.flash_off, flash);
		assertEquals("off", PreviewActivity.getCameraPreview().camera.getParameters().getFlashMode());
		Ui.view(preview, "Switch").performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		ShadowCamera.clearCameraInfo();
		Ui.addCameras(1);
		preview = Ui.openPreview();
		Camera camera = PreviewActivity.getCameraPreview().camera;
		// Called directly, since the button is hidden with one camera; the same camera stays open
		// and is not reopened.
		preview.onCameraSwitchButton(null);
		assertEquals(camera, PreviewActivity.getCameraPreview().camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void frameSelectSavesTheTappedFrameAndPreviewAppliesIt() {
		Ui.addCameras(1);
		PreviewActivity preview = Ui.openPreview();
		Ui.view(preview, "Frame").performClick();
		// Frame opens the frame picker for a result.
		Intent select = shadowOf(preview).getNextStartedActivityForResult().intent;
		FrameActivity frames = Robolectric.buildActivity(FrameActivity.class, select).setup().get();
		GridView grid = frames.findViewById(R.id.grid_frame);
		// The picker lists all 42 frames. Only the saved frame, 0 here, gets the selector art; the
		// others get the box art.
		assertEquals(42, grid.getAdapter().getCount());
		int box = drawable(R.drawable.box480x640).getPixel(0, 0);
		int selector = drawable(R.drawable.selector).getPixel(0, 0);
		int[] corners = new int[3];
		for (int position = 0; position < 3; position++) {
			ImageView item = (ImageView) grid.getAdapter().getView(position, null, grid);
			corners[position] = ((BitmapDrawable) item.getDrawable()).getBitmap().getPixel(0, 0);
		}
		assertEquals(selector, corners[0]);
		assertEquals(box, corners[1]);
		assertEquals(box, corners[2]);

		// Tapping position 5 saves frame 5, sets RESULT_OK and finishes the picker.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertTrue(frames.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
		assertEquals(5, frames.getSharedPreferences("FRAME_SETTING", Context.MODE_PRIVATE).getInt("FRAME_ID", 0));

		// Delivering the result switches the live preview to frame 5, and a fresh preview reads it
		// from the saved setting.
		shadowOf(preview).receiveResult(select, Activity.RESULT_OK, shadowOf(frames).getResultIntent());
		assertStaticFrame(preview, 5);
		assertStaticFrame(Ui.openPreview(), 5);
	}

	@Test
	public void frameStyleIndexOfUnknownIdIsMinusOne() {
		// An id within range maps to itself, and 42, one past the last frame, gives -1.
		assertEquals(5, FrameStyle.indexOf(5));
		assertEquals(-1, FrameStyle.indexOf(42));
	}
}
