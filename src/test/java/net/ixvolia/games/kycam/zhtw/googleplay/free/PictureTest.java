/*
 * Tests taking a picture. It covers the card and free-space checks before shooting, and the
 * static-frame path that turns the scene grey, lays the frame over it and goes to the gallery. It
 * also covers the face-frame path through the editor. Editor touches are given in photo pixels and
 * mapped to view pixels with the preview overlay's scale and padding; two-pointer moves stand in
 * for pinches. Saved photos come back as JPEG bytes in the gallery intent, so colours are compared
 * within a tolerance.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.camera.FaceOverlayView;
import app.camera.FrameStyle;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	@Before
	public void cardWithRoom() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shadow's 4096-byte blocks make 256 blocks exactly 1 MiB.
		ShadowStatFs.registerStats(FrameStyle.getAppDirectory(), 1000, 256, 256);
	}

	/**
	 * JPEG compression shifts colours, so each channel may be off by up to 30.
	 */
	private static void assertNear(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 30);
		assertEquals(Color.green(expected), Color.green(actual), 30);
		assertEquals(Color.blue(expected), Color.blue(actual), 30);
	}

	@Test
	public void shootNeedsCardAndOneMegabyteFree() throws Exception {
		Ui.addCameras(1);
		PreviewActivity preview = Ui.openPreview();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Ui.view(preview, "Shoot").performClick();
		assertEquals("No SD card exists", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 255 blocks is one 4096-byte block short of 1 MiB, so the shot is refused.
		ShadowStatFs.registerStats(FrameStyle.getAppDirectory(), 1000, 255, 255);
		Ui.view(preview, "Shoot").performClick();
		assertEquals("SD card Full", ShadowToast.getTextOfLatestToast());

		// With exactly 1 MiB free and no frame saved, the shot goes to the editor, as face frames
		// do.
		ShadowStatFs.registerStats(FrameStyle.getAppDirectory(), 1000, 256, 256);
		assertEquals(EditorActivity.class.getName(), Ui.shoot(preview, Ui.scene(null)).getComponent().getClassName());
	}

	@Test
	public void staticFramePictureIsTurnedGreyFramedAndMirroredForFrontCamera() throws Exception {
		// Frame 3 is a static frame, so this shot goes to the gallery.
		RuntimeEnvironment.getApplication().getSharedPreferences("FRAME_SETTING", Context.MODE_PRIVATE).edit().putInt("FRAME_ID", 3).commit();
		Ui.addCameras(2);
		Bitmap scene = Ui.scene(null);
		scene.eraseColor(Color.rgb(30, 60, 200));
		// Rows 320 to 639 are set to 0, transparent black, which leaves only the top half blue.
		scene.setPixels(new int[480 * 320], 0, 480, 0, 320, 480, 320);
		// A sample of frame 3's own colour near its top edge; the saved photo's row 5 should show
		// it.
		int frameColour = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), FrameStyle.frames[3]).getPixel(60, 2);

		Intent gallery = Ui.shoot(Ui.openPreview(), scene);
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		byte[] jpeg = gallery.getByteArrayExtra("byteArray");
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(480, photo.getWidth());
		assertEquals(640, photo.getHeight());
		// The blue top half comes out grey, the black bottom half black, the frame over the edge.
		int top = photo.getPixel(240, 160);
		// Red above 60 rules out a black result, and green and blue must match red within the
		// tolerance.
		assertTrue(Color.red(top) > 60);
		assertNear(Color.rgb(Color.red(top), Color.red(top), Color.red(top)), top);
		assertNear(Color.BLACK, photo.getPixel(240, 480));
		assertNear(frameColour, photo.getPixel(240, 5));

		// Switch opens the second, front camera. Its picture comes out with the halves swapped:
		// black at the top and the grey at the bottom.
		PreviewActivity front = Ui.openPreview();
		Ui.view(front, "Switch").performClick();
		jpeg = Ui.shoot(front, scene).getByteArrayExtra("byteArray");
		photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertNear(Color.BLACK, photo.getPixel(240, 160));
		assertNear(top, photo.getPixel(240, 480));
	}

	/** A touch on the editor's image at a point of the photo, which the editor shows as the preview did. */
	private static void touch(View view, int action, float x, float y) {
		// Multiplies by the overlay's scale and adds its padding at the top, so callers pass photo
		// pixels.
		FaceOverlayView overlay = PreviewActivity.getOverlayView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * overlay.scale, y * overlay.scale + overlay.padding, 0));
	}

	/** A two-finger move whose fingers stand the given distance apart on both axes. */
	private static void pinch(View view, float spread) {
		// Pointer 0 stays at the origin and pointer 1 sits at (spread, spread), so the fingers are
		// spread times root two apart.
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[1].x = at[1].y = spread;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void faceFramePictureOpensEditorToMoveResizeAddRemoveAndSaveFaces() throws Exception {
		Ui.addCameras(1);
		PreviewActivity preview = Ui.openPreview();
		FaceOverlayView overlay = PreviewActivity.getOverlayView();
		Bitmap scene = Ui.scene(Ui.astronaut());
		// Waits until the overlay has found exactly one face in the shown frame.
		Ui.showFrame(Ui.frame(scene), () -> overlay.getFaceRects() != null && overlay.getFaceRects().size() == 1);
		Intent edit = Ui.shoot(preview, scene);
		assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
		ArrayList<Rect> faces = edit.getParcelableArrayListExtra("FaceList");
		// The editor gets the overlay's face rectangles, along with the scale and padding they
		// were drawn with.
		assertEquals(overlay.getFaceRects(), faces);
		// ForPreviewScale is 1 here, while ForDrawScale equals the overlay's scale.
		assertEquals(1f, edit.getFloatExtra("ForPreviewScale", 0), 0);
		assertEquals(overlay.scale, edit.getFloatExtra("ForDrawScale", 0), 0);
		assertEquals(overlay.padding, edit.getIntExtra("Block", -1));
		// The face art and its selected-box art are passed by drawable id.
		assertEquals(R.drawable.oma480, edit.getIntExtra("FaceId", 0));
		assertEquals(R.drawable.oma480_box, edit.getIntExtra("FaceId_selector", 0));

		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
		ImageView image = editor.findViewById(R.id.DrawBackground);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int art = BitmapFactory.decodeResource(editor.getResources(), R.drawable.oma480).getPixel(32, 32);
		Rect face = faces.get(0);
		// Before any touch, the face art covers the detected face's centre.
		assertEquals(art, shown.getPixel(face.centerX(), face.centerY()));

		// A tap selects the face: its box art, half transparent, replaces the face art.
		touch(image, MotionEvent.ACTION_DOWN, face.centerX() + 10, face.centerY() + 10);
		assertNotEquals(art, shown.getPixel(face.centerX(), face.centerY()));
		// A drag moves it by (60, 90); a pinch shrinks it to its least size, 15% of the width.
		touch(image, MotionEvent.ACTION_MOVE, face.centerX() + 10, face.centerY() + 10);
		touch(image, MotionEvent.ACTION_MOVE, face.centerX() + 70, face.centerY() + 100);
		touch(image, MotionEvent.ACTION_UP, face.centerX() + 70, face.centerY() + 100);
		// The face's centre after the drag; the next touch there starts the pinch.
		int x = face.centerX() + 60, y = face.centerY() + 90;
		touch(image, MotionEvent.ACTION_DOWN, x, y);
		pinch(image, 300);
		pinch(image, 0);
		touch(image, MotionEvent.ACTION_UP, x, y);

		// Add puts a square of a quarter of the width in the middle; selected, Decrease removes it.
		Ui.view(editor, "Add").performClick();
		// The added face's art shows at (240, 360).
		assertEquals(art, shown.getPixel(240, 360));
		touch(image, MotionEvent.ACTION_DOWN, 240, 360);
		touch(image, MotionEvent.ACTION_UP, 240, 360);
		Ui.view(editor, "Decrease").performClick();
		assertNotEquals(art, shown.getPixel(240, 360));
		// A pinch that starts where no face is resizes nothing.
		touch(image, MotionEvent.ACTION_DOWN, 240, 360);
		pinch(image, 300);
		pinch(image, 0);

		// Save starts the gallery with the edited photo as JPEG bytes.
		Ui.view(editor, "Save").performClick();
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		byte[] jpeg = gallery.getByteArrayExtra("byteArray");
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// At its least size the face is 15% of 480, 72 pixels, so art reaches 36 pixels from the
		// centre. x+30 is inside and x+40 shows the scene. The old centre shows the scene too,
		// since the face moved away.
		assertNear(art, saved.getPixel(x, y));
		assertNear(art, saved.getPixel(x + 30, y));
		assertNear(scene.getPixel(x + 40, y), saved.getPixel(x + 40, y));
		assertNear(scene.getPixel(face.centerX(), face.centerY()), saved.getPixel(face.centerX(), face.centerY()));

		// Building the gallery from the intent writes the photo, the only file in the app folder.
		Robolectric.buildActivity(GalleryActivity.class, gallery).setup();
		assertEquals(1, new File(FrameStyle.getAppDirectory()).list().length);
	}

	@Test
	public void editorWithoutPictureGoesBackToPreview() {
		// An activity that finishes in onCreate is not resumed.
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).create().get();
		// With no picture in its intent, the editor starts the preview and finishes.
		assertEquals(PreviewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}
}
