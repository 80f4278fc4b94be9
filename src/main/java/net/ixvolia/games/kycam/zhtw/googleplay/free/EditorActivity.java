/*
 * Lets the user place, move, resize, add and remove overlay faces on a photo and pass the result
 * on as a JPEG. onCreate decodes the photo, scales the incoming face rectangles, and binds
 * resultBitmap, drawn through canvas, to the ImageView. drawFaces repaints that bitmap from
 * sourceBitmap and keeps a copy without the selected face in displayBitmap. onTouch redraws that
 * copy via drawBackground and paints the dragged or pinched face on top, writing the new rectangle
 * into faceRects only when the finger lifts or a pinch begins. onSave redraws every face
 * unselected and sends the bytes to GalleryActivity.
 */
package net.ixvolia.games.kycam.zhtw.googleplay.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class EditorActivity extends Activity
  implements View.OnTouchListener
{
  /**
   * Face rectangles in bitmap pixels; list order decides which face a touch hits first.
   */
  private ArrayList faceRects = null;
  private Bitmap sourceBitmap = null;
  /**
   * Copy of resultBitmap holding all faces but the selected one, drawn beneath a face while it is
   * dragged or resized.
   */
  private Bitmap displayBitmap = null;
  private Bitmap resultBitmap = null;
  private Bitmap scaledFaceBitmap = null;
  private Bitmap dragBitmap = null;
  private Bitmap faceBitmap = null;
  private Bitmap faceSelectedBitmap = null;
  private Canvas canvas = null;
  private ImageView drawView = null;
  /**
   * Ratio from view touch coordinates to bitmap pixels: ForDrawScale divided by ForPreviewScale.
   */
  private float scale;
  private int blockSize = 0;
  private boolean addMode = false;
  private boolean removeMode = false;
  private boolean moving = false;
  private boolean resizing = false;
  private float offsetX = 0.0F;
  private float offsetY = 0.0F;
  private float pinchStartX = 0.0F;
  private float pinchStartY = 0.0F;
  private float pinchX = 0.0F;
  private float pinchY = 0.0F;
  private float deltaX = 0.0F;
  private float deltaY = 0.0F;
  private float dragLeft = 0.0F;
  private float dragTop = 0.0F;
  private int faceWidth = 0;
  private int faceHeight = 0;
  /**
   * Smallest face side a pinch may produce, reset in onCreate to 15 percent of the image width.
   */
  private int minSize = 100;
  /**
   * selectedIndex is the face under the latest one-finger press, -1 for none; lastIndex keeps the
   * last hit so a pinch and a release still know which face to change.
   */
  private int selectedIndex = -1;
  private int lastIndex = -1;
  private int dragIndex = 0;
  private float previewScale;
  private int imageWidth = 0;
  private int imageHeight = 0;
  private float touchX = 0.0F;
  private float touchY = 0.0F;
  private Paint paint;

  // Returns the index of the face rectangle containing the point, or -1.
  private int findFaceAt(ArrayList rects, float x, float y)
  {
    // A point is inside when its distance from the centre is under half the width and half the
    // height, with y first raised by blockSize / scale. E.g. rect 100..200 across and blockSize 0:
    // x 120 gives |150 - 120| - 50 = -20, a hit. Points on an edge miss, and the first matching
    // rectangle wins.
    for (int i = 0; i < rects.size(); i++)
    {
      int left = ((Rect)rects.get(i)).left;
      float dx = Math.abs((((Rect)rects.get(i)).right + left) / 2 - x) - Math.abs(((Rect)rects.get(i)).width() / 2);
      int top = ((Rect)rects.get(i)).top;
      float dy = Math.abs((((Rect)rects.get(i)).bottom + top) / 2 - (y - this.blockSize / this.scale)) - Math.abs(((Rect)rects.get(i)).height() / 2);
      if ((dx < 0.0F) && (dy < 0.0F))
        return i;
    }
    return -1;
  }

  private void drawBackground(Canvas canvas)
  {
    // displayBitmap is the snapshot taken by drawFaces, so this wipes any face drawn by an earlier
    // move event.
    canvas.drawBitmap(this.displayBitmap, 0.0F, 0.0F, null);
  }

  private void drawFaces(Canvas canvas, ArrayList rects, int selected)
  {
    // Starting from the plain photo erases every face drawn before.
    canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
    if (rects == null)
      return;
    for (int i = 0; ; i++)
    {
      if (i >= rects.size())
      {
        // Snapshot taken after the unselected faces and before the selected one, so drags can
        // start from a scene without it.
        this.displayBitmap = Bitmap.createScaledBitmap(this.resultBitmap, this.resultBitmap.getWidth(), this.resultBitmap.getHeight(), false);
        if (selected < 0)
          break;
        int left = ((Rect)rects.get(selected)).left;
        int top = ((Rect)rects.get(selected)).top;
        int width = Math.abs(((Rect)rects.get(selected)).width());
        int height = Math.abs(((Rect)rects.get(selected)).height());
        // The selected face uses the other image at half alpha, sized to its rectangle.
        this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, width, height, false);
        canvas.drawBitmap(this.dragBitmap, left, top, this.paint);
        break;
      }
      int left = ((Rect)rects.get(i)).left;
      int top = ((Rect)rects.get(i)).top;
      int width = Math.abs(((Rect)rects.get(i)).width());
      int height = Math.abs(((Rect)rects.get(i)).height());
      this.scaledFaceBitmap = Bitmap.createScaledBitmap(this.faceBitmap, width, height, false);
      if (i != selected)
        canvas.drawBitmap(this.scaledFaceBitmap, left, top, null);
    }
  }

  public void onAdd(View view)
  {
    // Besides toggling the mode, every press adds a square a quarter of the image width wide at
    // the centre: an 800 by 600 image gets 300,200 to 500,400.
    this.addMode = !this.addMode;
    this.removeMode = false;
    this.faceRects.add(new Rect(this.imageWidth / 2 - this.imageWidth / 8, this.imageHeight / 2 - this.imageWidth / 8, this.imageWidth / 2 + this.imageWidth / 8, this.imageHeight / 2 + this.imageWidth / 8));
    this.selectedIndex = -1;
    drawFaces(this.canvas, this.faceRects, this.selectedIndex);
    this.drawView.postInvalidate();
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.editor);
    // Without the photo bytes the editor has nothing to show, so it returns to PreviewActivity.
    if ((!getIntent().hasExtra("byteArray")) || (getIntent().getExtras() == null))
    {
      startActivity(new Intent(this, PreviewActivity.class));
      finish();
      return;
    }
    this.sourceBitmap = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"), 0, getIntent().getByteArrayExtra("byteArray").length);
    this.previewScale = getIntent().getExtras().getFloat("ForPreviewScale");
    // Face rectangles arrive in preview units and are multiplied by previewScale below; touches
    // are divided by this scale in onTouch.
    this.scale = (getIntent().getExtras().getFloat("ForDrawScale") / this.previewScale);
    this.blockSize = getIntent().getExtras().getInt("Block");
    this.faceRects = new ArrayList();
    this.displayBitmap = this.sourceBitmap;
    this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(this.resultBitmap);
    this.drawView = ((ImageView)findViewById(R.id.DrawBackground));
    this.drawView.setImageBitmap(this.resultBitmap);
    this.drawView.setOnTouchListener(this);
    ArrayList faceList = getIntent().getExtras().getParcelableArrayList("FaceList");
    this.faceBitmap = BitmapFactory.decodeResource(getResources(), getIntent().getExtras().getInt("FaceId"));
    this.faceSelectedBitmap = BitmapFactory.decodeResource(getResources(), getIntent().getExtras().getInt("FaceId_selector"));
    this.selectedIndex = -1;
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // 127 of 255 makes selected and dragged faces about half transparent.
    this.paint.setAlpha(127);
    this.imageWidth = this.sourceBitmap.getWidth();
    this.imageHeight = this.sourceBitmap.getHeight();
    // E.g. 800 px wide gives a minimum side of 120.
    this.minSize = (15 * this.imageWidth / 100);
    if (faceList != null)
      for (int i = 0; ; i++)
      {
        if (i >= faceList.size())
          return;
        this.faceRects.add(new Rect((int)(this.previewScale * ((Rect)faceList.get(i)).left), (int)(this.previewScale * ((Rect)faceList.get(i)).top), (int)(this.previewScale * ((Rect)faceList.get(i)).right), (int)(this.previewScale * ((Rect)faceList.get(i)).bottom)));
      }
  }

  public void onDecrease(View view)
  {
    this.removeMode = !this.removeMode;
    this.addMode = false;
    // Only removes something when a face is selected; the selection, and the face a pinch would
    // resize, are cleared afterwards either way.
    if ((this.faceRects.size() > 0) && (this.selectedIndex >= 0))
      this.faceRects.remove(this.selectedIndex);
    this.selectedIndex = -1;
    this.lastIndex = -1;
    drawFaces(this.canvas, this.faceRects, this.selectedIndex);
    this.drawView.postInvalidate();
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_HOME)
      return true;
    // The menu key is consumed here.
    if (keyCode == KeyEvent.KEYCODE_MENU)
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
    // Repaints with no face selected, e.g. after returning to the editor.
    drawFaces(this.canvas, this.faceRects, -1);
    this.drawView.postInvalidate();
  }

  public void onSave(View view)
  {
    try
    {
      // Redrawn with no selection first so every face is saved in its normal image, not the
      // half-alpha one.
      drawFaces(this.canvas, this.faceRects, -1);
      this.drawView.postInvalidate();
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // JPEG at quality 100; the bytes travel under byteArray, the same key the editor reads its
      // own input from.
      this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      Intent intent = new Intent();
      intent.putExtra("byteArray", stream.toByteArray());
      intent.setClass(this, GalleryActivity.class);
      startActivity(intent);
      finish();
      return;
    }
    catch (Exception e)
    {
      // On any failure the editor just closes.
      finish();
    }
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Touches are mapped into bitmap pixels; the pinch spacing below still uses raw view
    // coordinates.
    this.touchX = (event.getX() / this.scale);
    this.touchY = (event.getY() / this.scale);
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      if (event.getPointerCount() == 1)
      {
        // A press always ends add and remove mode and picks the face under the finger, or -1.
        this.addMode = false;
        this.removeMode = false;
        if ((!this.addMode) && (!this.removeMode))
        {
          if (this.faceRects != null)
            this.selectedIndex = findFaceAt(this.faceRects, this.touchX, this.touchY);
        }
        else if (this.faceRects != null)
        {
          this.selectedIndex = findFaceAt(this.faceRects, this.touchX, this.touchY);
          if (this.selectedIndex < 0)
            this.removeMode = false;
          else
            this.addMode = false;
          if (this.addMode)
            this.removeMode = false;
          else if (this.removeMode)
            this.addMode = false;
          this.selectedIndex = -1;
          drawFaces(this.canvas, this.faceRects, this.selectedIndex);
        }
        // A hit is remembered in lastIndex and redrawn selected, which also refreshes
        // displayBitmap without that face.
        if (this.selectedIndex >= 0)
        {
          this.lastIndex = this.selectedIndex;
          drawFaces(this.canvas, this.faceRects, this.selectedIndex);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      // The release commits the dragged or pinched size to the face remembered in lastIndex.
      this.dragIndex = this.lastIndex;
      if ((this.moving) && (this.lastIndex >= 0))
        this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
      if ((this.resizing) && (this.lastIndex >= 0))
        this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
      // Releasing with no face selected and no pinch drops the remembered face and redraws without
      // a highlight.
      if ((this.selectedIndex < 0) && (!this.resizing))
      {
        this.lastIndex = -1;
        drawFaces(this.canvas, this.faceRects, this.lastIndex);
      }
      this.moving = false;
      this.resizing = false;
      // Zeroing these makes the next drag and pinch take fresh reference points.
      this.pinchStartX = 0.0F;
      this.pinchStartY = 0.0F;
      this.offsetX = 0.0F;
      this.offsetY = 0.0F;
      break;
    case MotionEvent.ACTION_MOVE:
      if ((!this.addMode) && (!this.removeMode))
      {
        // One finger drags the selected face.
        if ((event.getPointerCount() == 1) && (this.selectedIndex >= 0) && (!this.resizing))
        {
          this.dragIndex = this.selectedIndex;
          this.faceWidth = Math.abs(((Rect)this.faceRects.get(this.dragIndex)).width());
          this.faceHeight = Math.abs(((Rect)this.faceRects.get(this.dragIndex)).height());
          // The highlight image is scaled once, at the first move of a drag.
          if (!this.moving)
            this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, this.faceWidth, this.faceHeight, false);
          // The grab offset is taken once per drag so the face keeps its place under the finger:
          // centre 150 and touch 120 give offsetX 30, and moving to 170 puts left at 170 - 50 + 30
          // = 150, 50 px further. A zero offset on either axis is measured again on the next move.
          if ((this.offsetX == 0.0F) || (this.offsetY == 0.0F))
          {
            int left = ((Rect)this.faceRects.get(this.dragIndex)).left;
            int right = ((Rect)this.faceRects.get(this.dragIndex)).right;
            this.offsetX = ((left + right) / 2 - this.touchX);
            int top = ((Rect)this.faceRects.get(this.dragIndex)).top;
            int bottom = ((Rect)this.faceRects.get(this.dragIndex)).bottom;
            this.offsetY = ((top + bottom) / 2 - this.touchY);
          }
          this.dragLeft = (this.touchX - this.faceWidth / 2 + this.offsetX);
          this.dragTop = (this.touchY - this.faceHeight / 2 + this.offsetY);
          drawBackground(this.canvas);
          this.canvas.drawBitmap(this.dragBitmap, (int)this.dragLeft, (int)this.dragTop, this.paint);
          this.moving = true;
          break;
        }
        // Two fingers resize the last selected face.
        if ((event.getPointerCount() == 2) && (this.lastIndex >= 0))
        {
          this.dragIndex = this.lastIndex;
          // A drag in progress is written back before the pinch starts, so the pinch resizes the
          // moved face.
          if ((this.moving) && (this.lastIndex >= 0))
          {
            this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
            this.moving = false;
          }
          // The first two-finger move only records the finger spacing.
          if ((this.pinchStartX == 0.0F) && (this.pinchStartY == 0.0F))
          {
            this.pinchStartX = Math.abs(event.getX(0) - event.getX(1));
            this.pinchStartY = Math.abs(event.getY(0) - event.getY(1));
            break;
          }
          this.pinchX = Math.abs(event.getX(0) - event.getX(1));
          this.pinchY = Math.abs(event.getY(0) - event.getY(1));
          // Each axis contributes half its change in spacing, and the size grows by the mean of
          // both: spacing 200 by 100 growing to 300 by 140 gives 50 and 20, so a 200 wide face
          // becomes 235. The rectangle keeps its pre-pinch size until release, so growth is always
          // measured from it.
          this.deltaX = ((this.pinchX - this.pinchStartX) / 2.0F);
          this.deltaY = ((this.pinchY - this.pinchStartY) / 2.0F);
          drawBackground(this.canvas);
          this.faceWidth = (int)(((Rect)this.faceRects.get(this.dragIndex)).width() + (this.deltaX + this.deltaY) / 2.0F);
          this.faceHeight = (int)(((Rect)this.faceRects.get(this.dragIndex)).height() + (this.deltaX + this.deltaY) / 2.0F);
          // Clamping applies only when both sides cross the limit; the upper bound is the image
          // width for both.
          if ((this.faceWidth < this.minSize) && (this.faceHeight < this.minSize))
          {
            this.faceWidth = this.minSize;
            this.faceHeight = this.minSize;
          }
          if ((this.faceWidth > this.imageWidth) && (this.faceHeight > this.imageWidth))
          {
            this.faceWidth = this.imageWidth;
            this.faceHeight = this.imageWidth;
          }
          int left = ((Rect)this.faceRects.get(this.dragIndex)).left;
          int right = ((Rect)this.faceRects.get(this.dragIndex)).right;
          // The resized face stays centred on the rectangle's current centre.
          this.dragLeft = ((right + left) / 2 - this.faceWidth / 2);
          int top = ((Rect)this.faceRects.get(this.dragIndex)).top;
          int bottom = ((Rect)this.faceRects.get(this.dragIndex)).bottom;
          this.dragTop = ((top + bottom) / 2 - this.faceHeight / 2);
          this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, this.faceWidth, this.faceHeight, false);
          this.canvas.drawBitmap(this.dragBitmap, (int)this.dragLeft, (int)this.dragTop, this.paint);
          this.resizing = true;
        }
      }
      break;
    default:
      break;
    }
    // Every event asks the view to redraw, and returning true keeps the rest of the gesture coming
    // to this listener.
    this.drawView.postInvalidate();
    return true;
  }
}
