/*
 * Shows the splash layout, posts a SplashToMenu runnable to run after 500 ms, then starts the
 * uploader and calls SdkEntry.init; both run before the delayed runnable fires.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.camera.RecordUploader;
import app.camera.SplashToMenu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import net.thirdparty.sdk.client.core.service.runtime.entry.SdkEntry;

public class FristSplashActivity extends Activity
{
  private RecordUploader uploader;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    this.uploader = new RecordUploader(this);
    new Handler().postDelayed(new SplashToMenu(this), 500L);
    this.uploader.startUpload();
    SdkEntry.init(this);
  }
}
