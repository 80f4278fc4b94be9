/*
 * Covers the gallery in three ways: saving a shot, then sharing and deleting it; a folder that
 * cannot be listed; and the album path from the preview. Each test starts with a mounted card with
 * exactly 1 MiB free and frame 3 saved as the current frame. Photos are planted as small JPEGs in
 * the app folder. Helpers read the picture counter after the main looper runs, answer the delete
 * dialog, and check the latest media-scanner broadcast.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.FrameStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * The app's photo folder, where photos are planted and where the saved shot is looked for.
	 */
	private final File folder = new File(FrameStyle.getAppDirectory());

	@Before
	public void cardWithRoom() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 256 free blocks of the shadow's 4096-byte block make exactly 1 MiB. PictureTest shows
		// this is the least room that shooting accepts.
		ShadowStatFs.registerStats(FrameStyle.getAppDirectory(), 1000, 256, 256);
		// Frame 3 is a static frame, so a shot goes straight to the gallery and not to the face
		// editor.
		RuntimeEnvironment.getApplication().getSharedPreferences("FRAME_SETTING", Context.MODE_PRIVATE).edit().putInt("FRAME_ID", 3).commit();
		Ui.addCameras(1);
	}

	/** Puts a small photo in the app's folder. */
	private void photo(String name) throws Exception {
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String counter(GalleryActivity gallery) {
		// Runs any posted work on the main looper first, so the counter text is up to date.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) gallery.findViewById(R.id.text_picture_num)).getText().toString();
	}

	private static void answerDelete(GalleryActivity gallery, int button) {
		Ui.view(gallery, "Delete").performClick();
		// The dialog is the one the Delete click just opened; the chosen button is clicked and its
		// posted work is run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asserts the last broadcast asks the media scanner to scan the file. */
	private static void assertScanned(File file) {
		// Only the last broadcast is checked, so this must follow the action that sends it.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(file), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void gallerySavesListsSharesAndDeletesPictures() throws Exception {
		photo("ky_20200101000000.jpg");
		photo("KY_20200101000001.jpg");
		photo("other.jpg");
		// The intent from the shot carries the picture to the gallery, which saves it in the app
		// folder.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, Ui.shoot(Ui.openPreview(), Ui.scene(null))).setup().get();
		// The match is case-sensitive, so other.jpg and the upper-case KY_ file are left out. The
		// 2/2 counter below shows the gallery leaves them out too.
		String[] names = folder.list((dir, name) -> name.matches("ky_\\d{14}\\.jpg"));
		Arrays.sort(names);
		assertEquals(2, names.length);
		// Sorted, the new shot's stamp comes after the planted one, so names[1] is the saved
		// picture.
		File taken = new File(folder, names[1]);
		assertEquals("2/2", counter(gallery));
		assertScanned(taken);

		Ui.view(gallery, "Share").performClick();
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent as its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(taken), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(gallery.getString(R.string.mail_body), send.getStringExtra(Intent.EXTRA_TEXT));

		// The negative answer keeps the file. The positive one deletes it, broadcasts a rescan of
		// its path, and drops the counter to 1/1.
		answerDelete(gallery, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(taken.exists());
		answerDelete(gallery, AlertDialog.BUTTON_POSITIVE);
		assertTrue(!taken.exists());
		assertScanned(taken);
		assertEquals("1/1", counter(gallery));
		answerDelete(gallery, AlertDialog.BUTTON_POSITIVE);
		// Deleting the last picture brings back the counter's default text and shows the
		// no-gallery note. It also hides delete, share and album.
		assertEquals(gallery.getString(R.string.defalut_gallery_num), counter(gallery));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.text_no_gallery).getVisibility());
		for (int button : new int[] {R.id.button_delete, R.id.button_share, R.id.button_album})
			assertEquals(View.INVISIBLE, gallery.findViewById(button).getVisibility());

		Ui.view(gallery, "Close").performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void folderThatCannotBeListedShowsTheLoadError() throws Exception {
		// A plain file at the folder's path means the folder cannot be listed. So the gallery,
		// asked to open a name there, shows the load-error dialog.
		folder.getParentFile().mkdirs();
		new FileOutputStream(folder).close();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("filePath", "ky_a.jpg");
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		assertEquals(gallery.getString(R.string.picture_load_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void previewAlbumSaysWhatIsMissingElseAlbumOpensTappedPhotoInGallery() throws Exception {
		PreviewActivity preview = Ui.openPreview();
		View album = Ui.view(preview, "Album");
		// Album checks three things in turn, each with its own toast: a mounted card, an existing
		// folder, then at least one photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		album.performClick();
		assertEquals("No SD card exists", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		album.performClick();
		assertEquals("Please take pictures", ShadowToast.getTextOfLatestToast());
		folder.mkdirs();
		album.performClick();
		assertEquals("No file exists", ShadowToast.getTextOfLatestToast());

		// ky_b is written before ky_a, so item 0 being ky_a shows that the album sorts by name.
		photo("ky_b.jpg");
		photo("ky_a.jpg");
		album.performClick();
		AlbumActivity albumScreen = Robolectric.buildActivity(AlbumActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
		GridView grid = albumScreen.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/ky_a.jpg"));
		Bitmap thumb = ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable()).getBitmap();
		// The thumbnail's corner pixel matches that of the box480x640 drawable.
		assertEquals(BitmapFactory.decodeResource(albumScreen.getResources(), R.drawable.box480x640).getPixel(0, 0), thumb.getPixel(0, 0));

		// Tapping item 1 finishes the album and passes only the file name ky_b.jpg. The gallery
		// then counts both photos and shows 2/2.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(albumScreen.isFinishing());
		Intent open = shadowOf(albumScreen).getNextStartedActivity();
		assertEquals("ky_b.jpg", open.getStringExtra("filePath"));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();
		assertEquals("2/2", counter(gallery));

		// The gallery's Album button starts the album screen and finishes the gallery.
		Ui.view(gallery, "Album").performClick();
		assertEquals(AlbumActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}
}
