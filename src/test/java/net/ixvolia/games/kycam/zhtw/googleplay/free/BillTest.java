/*
 * Drives the bill screen from the menu banner through its slideshow, the download button and the
 * back key. The slideshow steps on the screen's own loader thread. So the tests wait in real time
 * for each step, then draw the background view by hand and read the colour at its centre. Each
 * test ends by checking that finishing the screen lets the loader thread end.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

	/**
	 * Opens the bill screen as a user would: a touch on the menu's banner, then the bill activity
	 * is built from the intent the menu started.
	 */
	private ActivityController<BillActivity> fromMenu() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.bill_button_gif)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		return Robolectric.buildActivity(BillActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** Waits for the loader's next step and returns the colour drawn in the middle of the screen. */
	private int nextPicture(BillActivity bill, int index) throws InterruptedException {
		// The loader steps every two seconds on its own thread, so this polls up to 40 times at
		// 100 ms, four seconds in all, before the assert fails.
		for (int i = 0; i < 40 && bill.currentIndex != index; i++)
			Thread.sleep(100);
		assertEquals(index, bill.currentIndex);
		// Runs what the loader posted to the main looper before the view is drawn by hand.
		shadowOf(Looper.getMainLooper()).idle();
		View view = BillActivity.getBackgroundView(bill);
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private void assertLoaderEnds(BillActivity bill) throws InterruptedException {
		// The loader checks isFinishing only between 2-second sleeps, so a 3-second join covers
		// one full sleep.
		Thread loader = ReflectionHelpers.getField(bill, "loaderThread");
		loader.join(3000);
		assertFalse(loader.isAlive());
	}

	@Test
	public void slideshowStepsWhileActiveAndShowsDownload() throws Exception {
		ActivityController<BillActivity> controller = fromMenu();
		BillActivity bill = controller.get();
		View download = bill.findViewById(R.id.download_button);

		// The first step moves the index from -1 to 0, and drawing a picture makes the download
		// button visible.
		assertEquals(0xFFE53935, nextPicture(bill, 0));
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals(0xFF43A047, nextPicture(bill, 1));

		// With active false the loader keeps waking but stops stepping, so the index stays 1 past
		// a full period. Pausing and resuming makes it step again, as the move to 2 shows.
		bill.active = false;
		Thread.sleep(2500);
		assertEquals(1, bill.currentIndex);
		controller.pause().resume();
		assertEquals(0xFF1E88E5, nextPicture(bill, 2));

		// Download starts a store view intent and finishes the screen, and the loader leaves its
		// loop on its next wake.
		download.performClick();
		Intent store = shadowOf(bill).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.games.paid&feature=top-paid", store.getDataString());
		assertTrue(bill.isFinishing());
		assertLoaderEnds(bill);
	}

	@Test
	public void backFinishesAndEndsLoader() throws Exception {
		BillActivity bill = fromMenu().get();
		// No picture has been drawn yet, so the download button is still invisible.
		assertEquals(View.INVISIBLE, bill.findViewById(R.id.download_button).getVisibility());
		bill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(bill.isFinishing());
		assertLoaderEnds(bill);
	}
}
