package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.AlbumItemClickListener;
import app.camera.FileNameComparator;
import app.camera.FrameStyle;
import app.camera.ThumbnailAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;


public class AlbumActivity extends Activity
{
  /**
   * Holds every entry listed in the app directory, sorted by file name; a grid position indexes
   * straight into this list.
   */
  private ArrayList albumFiles;
  private AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

  /**
   * Opens the tapped photo in the gallery and closes the album, passing only the bare file name,
   * not the full path.
   */
  public final void openPhoto(int paramInt)
  {
    Log.i("tester", paramInt + "");
    Bundle localBundle = new Bundle();
    Intent localIntent = new Intent();
    localIntent.putExtra("filePath", ((File)this.albumFiles.get(paramInt)).getName());
    localIntent.setClass(this, GalleryActivity.class);
    localIntent.putExtras(localBundle);
    startActivity(localIntent);
    finish();
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.album);
    ThumbnailAdapter localThumbnailAdapter = new ThumbnailAdapter(this);
    // Thumbnails are a third of the screen width with a 4:3 portrait ratio, e.g. a 720 px wide
    // screen gives 240 by 320.
    localThumbnailAdapter.setThumbWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
    localThumbnailAdapter.setThumbHeight((int)(1.33333D * getWindowManager().getDefaultDisplay().getWidth() / 3.0D));
    try
    {
      // listFiles returns null when the directory is missing, so the loop throws and the catch
      // leaves the grid without an adapter.
      File[] arrayOfFile = new File(FrameStyle.getAppDirectory()).listFiles();
      this.albumFiles = new ArrayList();
      for (int i = 0; ; i++)
      {
        if (i >= arrayOfFile.length)
        {
          // The list is sorted before thumbnails are added so grid positions match indexes in
          // albumFiles.
          Collections.sort(this.albumFiles, new FileNameComparator());
          Iterator localIterator = this.albumFiles.iterator();
          while (true)
          {
            if (!localIterator.hasNext())
            {
              GridView localGridView = (GridView)findViewById(R.id.gridview);
              localGridView.setAdapter(localThumbnailAdapter);
              localGridView.setOnItemClickListener(this.itemClickListener);
              return;
            }
            localThumbnailAdapter.addPath(((File)localIterator.next()).getAbsolutePath());
          }
        }
        this.albumFiles.add(arrayOfFile[i]);
      }
    }
    catch (Exception localException)
    {
    }
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }
}
