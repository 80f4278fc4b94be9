/*
 * Shows every entry of the app directory as a thumbnail grid and opens one in GalleryActivity when
 * it is picked. onCreate lists the directory, sorts the entries with FileNameComparator, and feeds
 * their absolute paths to a ThumbnailAdapter in that order. A grid position therefore indexes both
 * the adapter and albumFiles, and openPhoto relies on that match. Any exception during setup is
 * caught and leaves the grid without an adapter.
 */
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
   * Directory entries in display order; filled in onCreate, read by openPhoto.
   */
  private ArrayList albumFiles;
  private AdapterView.OnItemClickListener itemClickListener = new AlbumItemClickListener(this);

  public final void openPhoto(int position)
  {
    Log.i("tester", position + "");
    Intent intent = new Intent();
    // Only the file name, not the full path, travels under filePath.
    intent.putExtra("filePath", ((File)this.albumFiles.get(position)).getName());
    intent.setClass(this, GalleryActivity.class);
    startActivity(intent);
    finish();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.album);
    ThumbnailAdapter adapter = new ThumbnailAdapter(this);
    adapter.setThumbWidth(getWindowManager().getDefaultDisplay().getWidth() / 3);
    // Thumbs are a third of the screen width and 4:3 tall, e.g. a 720 px wide screen gives 240 by
    // 320.
    adapter.setThumbHeight((int)(1.33333D * getWindowManager().getDefaultDisplay().getWidth() / 3.0D));
    try
    {
      File[] files = new File(FrameStyle.getAppDirectory()).listFiles();
      this.albumFiles = new ArrayList();
      for (int i = 0; ; i++)
      {
        if (i >= files.length)
        {
          Collections.sort(this.albumFiles, new FileNameComparator());
          Iterator iterator = this.albumFiles.iterator();
          while (true)
          {
            if (!iterator.hasNext())
            {
              GridView gridView = (GridView)findViewById(R.id.gridview);
              gridView.setAdapter(adapter);
              gridView.setOnItemClickListener(this.itemClickListener);
              return;
            }
            adapter.addPath(((File)iterator.next()).getAbsolutePath());
          }
        }
        this.albumFiles.add(files[i]);
      }
    }
    catch (Exception e)
    {
    }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
