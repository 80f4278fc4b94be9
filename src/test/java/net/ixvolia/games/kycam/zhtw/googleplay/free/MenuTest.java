/*
 * Tests the menu screen. The bill banner picks a small or normal animated image by screen width
 * and opens the bill screen on a touch. The licence dialog shows the bundled licence page. The
 * web, camera and back buttons each start or end the screen they should.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MenuActivity menu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@Test
	public void bannerFollowsScreenWidthAndTouchOpensBill() {
		// 800dp wide still gets the small banner, and 801dp gets the normal one, so the switch
		// lies between those widths.
		RuntimeEnvironment.setQualifiers("w800dp-mdpi");
		WebView banner = menu().findViewById(R.id.bill_button_gif);
		assertEquals("file:///android_asset/ky2_bill_small.gif", shadowOf(banner).getLastLoadedUrl());

		RuntimeEnvironment.setQualifiers("w801dp-mdpi");
		MenuActivity menu = menu();
		banner = menu.findViewById(R.id.bill_button_gif);
		assertEquals("file:///android_asset/ky2_bill_normal.gif", shadowOf(banner).getLastLoadedUrl());

		// A single ACTION_DOWN on the banner is enough to start the bill screen.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(BillActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void licenceDialogShowsEulaAndOkClosesIt() {
		MenuActivity menu = menu();
		Ui.view(menu, "Licence").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		WebView eula = (WebView) shadowOf(dialog).getView();
		assertEquals("file:///android_asset/licenses/eula.htm", shadowOf(eula).getLastLoadedUrl());

		// The neutral button closes the dialog and leaves the menu running.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void webCameraAndBackButtons() {
		MenuActivity menu = menu();
		// Web starts a view intent for the vendor's site.
		Ui.view(menu, "Web").performClick();
		Intent web = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.vendor.example/KY/", web.getDataString());

		Ui.view(menu, "Camera").performClick();
		assertEquals(PreviewActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// Back finishes the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}
}
