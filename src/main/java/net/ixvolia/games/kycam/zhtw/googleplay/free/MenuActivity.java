/*
 * Menu screen that plays an animated GIF asset in a WebView, choosing the image size by screen
 * width, and offers buttons for a terms dialog, an external web page and the camera preview. The
 * public button methods take a View, the signature used by layout click handlers.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.camera.MenuCancelListener;
import app.camera.MenuTouchListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class MenuActivity extends Activity implements View.OnTouchListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		WebView view = (WebView) findViewById(R.id.bill_button_gif);
		int width;
		width = this.getWindowManager().getDefaultDisplay().getWidth();

		// Screens wider than 800 px get the normal GIF; for example, a width of 720 gets the small
		// one.
		if (width > 800) {
			view.loadUrl("file:///android_asset/ky2_bill_normal.gif");
		} else {
			view.loadUrl("file:///android_asset/ky2_bill_small.gif");
		}

		// WebView の制御
		view.setHorizontalScrollBarEnabled(false);
		view.setVerticalScrollBarEnabled(false);
		view.setOnTouchListener(this);

		// This replaces the listener set just above, so MenuTouchListener receives the WebView's
		// touches and this class's onTouch does not.
		view.setOnTouchListener(new MenuTouchListener(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Back finishes the screen; Home is consumed without any action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			result = true;
		} else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// 利用規約ダイアログ
	public void AskButton(View view)
	{

		// The terms are loaded from a bundled HTML asset as UTF-8 into a non-cancelable dialog,
		// whose OK button goes to MenuCancelListener.
		WebView eulaView = new WebView(getBaseContext());
		eulaView.loadUrl("file:///android_asset/licenses/eula.htm");
		eulaView.getSettings().setDefaultTextEncodingName("utf-8");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name).setCancelable(false)
				.setView(eulaView)
				.setNeutralButton("OK", new MenuCancelListener(this)).show();

	}

    /**
     * Opens the external page with ACTION_VIEW, which hands it to whatever app handles web links.
     */
    public void AirButton(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/KY/"));
        startActivity(intent);
    }

	public void PreviewButton(View view)
	{
		Intent intent = new Intent(this, PreviewActivity.class);
		startActivity(intent);
	}
}
