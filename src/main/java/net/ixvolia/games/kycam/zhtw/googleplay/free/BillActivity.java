/*
 * Shows a picture screen drawn by BillBackgroundView while a BillLoader runs on its own thread,
 * with a download button that opens a web address. The loader and the view are given this activity
 * and can read its public fields. currentIndex starts at -1, and active is cleared only when the
 * download button is used, then set again on resume.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.BillBackgroundView;
import app.BillLoader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class BillActivity extends Activity
{
  private BillBackgroundView backgroundView;
  public boolean active = true;
  public int currentIndex = 0;
  public ImageButton downloadButton;
  /**
   * Five drawable ids, one per picture.
   */
  public Integer[] framePictures = { Integer.valueOf(R.drawable.game_p1), Integer.valueOf(R.drawable.game_p2), Integer.valueOf(R.drawable.game_p3), Integer.valueOf(R.drawable.game_p4), Integer.valueOf(R.drawable.game_p5) };
  private Thread loaderThread;

  /**
   * Static accessor giving other classes the activity's private background view.
   */
  public static BillBackgroundView getBackgroundView(BillActivity activity)
  {
    return activity.backgroundView;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bill);
    this.backgroundView = new BillBackgroundView(this, this);
    ((FrameLayout)findViewById(R.id.bill_image_background)).addView(this.backgroundView);
    this.downloadButton = ((ImageButton)findViewById(R.id.download_button));
    // The button stays hidden until the first picture is drawn.
    this.downloadButton.setVisibility(View.INVISIBLE);
    this.currentIndex = -1;
    this.active = true;
    // The loader starts only after the view, the button and the index are set up.
    this.loaderThread = new Thread(new BillLoader(this));
    this.loaderThread.start();
  }

  public void onDownLoad(View view)
  {
    // Cleared before the address is opened and the activity finishes.
    this.active = false;
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.games.paid&feature=top-paid")));
    finish();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    // The home key is consumed here.
    if (keyCode == KeyEvent.KEYCODE_HOME)
      return true;
    return super.onKeyDown(keyCode, event);
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    this.active = true;
  }
}
