package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import camera.SceneCamera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** What a user and the device do: find views by their text, add cameras, open the preview, show a face. */
final class Ui {

	static View view(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText also matches text that merely holds the string, in any case, so only
		// an exact match is taken below.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			// Every view found is cast to TextView, so a matching view of another kind fails the
			// test.
			if (((TextView) view).getText().toString().equals(text))
				return view;
		}
		throw new AssertionError("no view shows " + text);
	}

	static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Camera 0 faces back, camera 1 front. */
	static void addCameras(int count) {
		// The id is used as the facing value, so only counts of 1 or 2 give real facings: 0 is
		// back, 1 front.
		for (int id = 0; id < count; id++)
			addCamera(id, id);
	}

	/** Opens the preview from the menu's camera button and creates its surface as the system does. */
	static PreviewActivity openPreview() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		view(menu, "Camera").performClick();
		// The preview is built from the intent the button started, so it gets whatever extras the
		// menu set.
		PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) PreviewActivity.getCameraPreview().getChildAt(0);
		// Robolectric creates no surface on its own, so each registered callback is told of it
		// here.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surface.getHolder());
		shadowOf(Looper.getMainLooper()).idle();
		return preview;
	}

	static Bitmap astronaut() {
		return BitmapFactory.decodeStream(Ui.class.getResourceAsStream("/astronaut.jpg"));
	}

	/** A 480x640 portrait scene: the 480x480 picture centred on grey; null gives grey only. */
	static Bitmap scene(Bitmap picture) {
		Bitmap scene = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		scene.eraseColor(Color.rgb(128, 128, 128));
		if (picture != null)
			new Canvas(scene).drawBitmap(picture, 0, 80, null);
		return scene;
	}

	/** The 640x480 NV21 preview frame of a grey portrait scene, turned 90 degrees counter-clockwise as a portrait sensor sends it. */
	static byte[] frame(Bitmap scene) {
		// NV21 holds a 640x480 luma plane of 307200 bytes plus interleaved chroma at quarter size,
		// 153600 more: 460800 in all. Filling with 128 makes the chroma neutral.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 640; y++) {
			for (int x = 0; x < 480; x++)
				nv21[(479 - x) * 640 + y] = (byte) scene.getPixel(x, y);
		}
		return nv21;
	}

	/** The JPEG that the back camera takes of a portrait scene: turned as the preview frame is. */
	static byte[] jpeg(Bitmap scene) {
		Matrix turn = new Matrix();
		turn.setRotate(-90);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The -90 degree turn makes the 480x640 scene a 640x480 JPEG.
		Bitmap.createBitmap(scene, 0, 0, 480, 640, turn, false).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Takes a picture of the scene with the preview's Shoot button and returns the screen it opens. */
	static Intent shoot(PreviewActivity preview, Bitmap scene) throws InterruptedException {
		// The scene must be set before the click, since the camera shadow hands over the JPEG
		// during takePicture.
		SceneCamera.setScene(jpeg(scene));
		view(preview, "Shoot").performClick();
		finishTasks();
		return shadowOf(preview).getNextStartedActivity();
	}

	/** Waits until the AsyncTasks started so far are done. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so this latch opens only after
		// every task queued before it; tasks on other executors are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	/** Shows a frame to the camera again and again, as a device streams them, until the overlay shows what is awaited. */
	static void showFrame(byte[] nv21, BooleanSupplier seen) {
		waitFor(() -> {
			// The frame is fed anew on every try, until the overlay shows what is awaited or the
			// tries run out.
			shadowOf(PreviewActivity.getCameraPreview().camera).invokePreviewCallback(nv21);
			return seen.getAsBoolean();
		});
	}

	static void waitFor(BooleanSupplier condition) {
		// At most 100 tries, 50 ms apart, give about five seconds; the check after the loop fails
		// the test if the condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condition.getAsBoolean());
	}
}
