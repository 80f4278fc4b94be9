/*
 * Lets the user pick a frame from a grid and reports the choice. onCreate reads the stored frame
 * id from private preferences, sizes grid items to a third of the screen width at 4:3, and scrolls
 * the grid to the stored frame through FrameStyle.indexOf. A tap stores the tapped position as the
 * new id, returns it with RESULT_OK and closes.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import app.camera.FrameAdapter;
import app.camera.FrameStyle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

public class FrameActivity extends Activity
  implements AdapterView.OnItemClickListener
{
  private FrameAdapter frameAdapter;
  /**
   * Public item size, a third of the width by 1.3333 times that: 720 px gives 240 by 319.
   */
  public int itemHeight;
  public int itemWidth;
  private int savedFrameId;
  private int selectedFrameId;

  /**
   * Static accessor for the id read in onCreate; nothing in this class changes it afterwards.
   */
  public static int getSelectedFrameId(FrameActivity activity)
  {
    return activity.selectedFrameId;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Id 0 is used when nothing has been stored yet.
    this.savedFrameId = getSharedPreferences("FRAME_SETTING", MODE_PRIVATE).getInt("FRAME_ID", 0);
    this.selectedFrameId = this.savedFrameId;
    Display display = getWindowManager().getDefaultDisplay();
    this.itemWidth = (display.getWidth() / 3);
    this.itemHeight = (int)(1.3333D * display.getWidth() / 3.0D);
    // Set before setContentView.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.frame_select);
    GridView gridView = (GridView)findViewById(R.id.grid_frame);
    this.frameAdapter = new FrameAdapter(this, this);
    gridView.setAdapter(this.frameAdapter);
    gridView.setOnItemClickListener(this);
    gridView.setSelection(FrameStyle.indexOf(this.savedFrameId));
  }

  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // The adapter is prepared and refreshed before the activity closes.
    FrameAdapter.prepare();
    this.frameAdapter.notifyDataSetChanged();
    SharedPreferences.Editor editor = getSharedPreferences("FRAME_SETTING", MODE_PRIVATE).edit();
    // The grid position is stored as the frame id and returned with RESULT_OK under
    // SELECT_FRAME_ID.
    editor.putInt("FRAME_ID", position);
    editor.commit();
    Bundle bundle = new Bundle();
    bundle.putInt("SELECT_FRAME_ID", position);
    Intent intent = new Intent();
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    finish();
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
