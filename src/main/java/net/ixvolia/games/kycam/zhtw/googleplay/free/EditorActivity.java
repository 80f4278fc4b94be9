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
  private ArrayList faceRects = null;
  private Bitmap sourceBitmap = null;
  private Bitmap displayBitmap = null;
  private Bitmap resultBitmap = null;
  private Bitmap scaledFaceBitmap = null;
  private Bitmap dragBitmap = null;
  private Bitmap faceBitmap = null;
  private Bitmap faceSelectedBitmap = null;
  private Canvas canvas = null;
  private ImageView drawView = null;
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
  private int minSize = 100;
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
  private int findFaceAt(ArrayList paramArrayList, float paramFloat1, float paramFloat2)
  {
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      int j = ((Rect)paramArrayList.get(i)).left;
      float f1 = Math.abs((((Rect)paramArrayList.get(i)).right + j) / 2 - paramFloat1) - Math.abs(((Rect)paramArrayList.get(i)).width() / 2);
      int k = ((Rect)paramArrayList.get(i)).top;
      float f2 = Math.abs((((Rect)paramArrayList.get(i)).bottom + k) / 2 - (paramFloat2 - this.blockSize / this.scale)) - Math.abs(((Rect)paramArrayList.get(i)).height() / 2);
      if ((f1 < 0.0F) && (f2 < 0.0F))
        return i;
    }
    return -1;
  }

  private void drawBackground(Canvas paramCanvas)
  {
    paramCanvas.drawBitmap(this.displayBitmap, 0.0F, 0.0F, null);
  }

  /**
   * Redraws the source image, then every face rectangle scaled from faceBitmap. The selected index
   * is skipped there and drawn last, half transparent, from faceSelectedBitmap. A negative index
   * draws no selection.
   */
  private void drawFaces(Canvas paramCanvas, ArrayList paramArrayList, int paramInt)
  {
    paramCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, null);
    if (paramArrayList == null)
      return;
    for (int i = 0; ; i++)
    {
      if (i >= paramArrayList.size())
      {
        // displayBitmap is a copy of the result made before the selected face is drawn, so drag
        // and resize frames can repaint the background without the highlight.
        this.displayBitmap = Bitmap.createScaledBitmap(this.resultBitmap, this.resultBitmap.getWidth(), this.resultBitmap.getHeight(), false);
        if (paramInt < 0)
          break;
        int k = ((Rect)paramArrayList.get(paramInt)).left;
        int m = ((Rect)paramArrayList.get(paramInt)).top;
        int n = Math.abs(((Rect)paramArrayList.get(paramInt)).width());
        int i1 = Math.abs(((Rect)paramArrayList.get(paramInt)).height());
        this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, n, i1, false);
        paramCanvas.drawBitmap(this.dragBitmap, k, m, this.paint);
        break;
      }
      int j = ((Rect)paramArrayList.get(i)).left;
      int k = ((Rect)paramArrayList.get(i)).top;
      int m = Math.abs(((Rect)paramArrayList.get(i)).width());
      int n = Math.abs(((Rect)paramArrayList.get(i)).height());
      this.scaledFaceBitmap = Bitmap.createScaledBitmap(this.faceBitmap, m, n, false);
      if (i != paramInt)
        paramCanvas.drawBitmap(this.scaledFaceBitmap, j, k, null);
    }
  }

  public void onAdd(View paramView)
  {
    this.addMode = !this.addMode;
    this.removeMode = false;
    // The new face is a square a quarter of the image width on a side, centred on the image; both
    // offsets use the width so it stays square.
    this.faceRects.add(new Rect(this.imageWidth / 2 - this.imageWidth / 8, this.imageHeight / 2 - this.imageWidth / 8, this.imageWidth / 2 + this.imageWidth / 8, this.imageHeight / 2 + this.imageWidth / 8));
    this.selectedIndex = -1;
    drawFaces(this.canvas, this.faceRects, this.selectedIndex);
    this.drawView.postInvalidate();
  }

  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.editor);
    // Without the encoded image there is nothing to edit, so the user is sent back to the preview.
    if ((!getIntent().hasExtra("byteArray")) || (getIntent().getExtras() == null))
    {
      startActivity(new Intent(this, PreviewActivity.class));
      finish();
      return;
    }
    this.sourceBitmap = BitmapFactory.decodeByteArray(getIntent().getByteArrayExtra("byteArray"), 0, getIntent().getByteArrayExtra("byteArray").length);
    this.previewScale = getIntent().getExtras().getFloat("ForPreviewScale");
    // Touch coordinates are divided by this to reach bitmap pixels.
    this.scale = (getIntent().getExtras().getFloat("ForDrawScale") / this.previewScale);
    this.blockSize = getIntent().getExtras().getInt("Block");
    this.faceRects = new ArrayList();
    this.displayBitmap = this.sourceBitmap;
    this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    this.canvas = new Canvas(this.resultBitmap);
    this.drawView = ((ImageView)findViewById(R.id.DrawBackground));
    this.drawView.setImageBitmap(this.resultBitmap);
    this.drawView.setOnTouchListener(this);
    ArrayList localArrayList = getIntent().getExtras().getParcelableArrayList("FaceList");
    this.faceBitmap = BitmapFactory.decodeResource(getResources(), getIntent().getExtras().getInt("FaceId"));
    this.faceSelectedBitmap = BitmapFactory.decodeResource(getResources(), getIntent().getExtras().getInt("FaceId_selector"));
    this.selectedIndex = -1;
    this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.paint.setAlpha(127);
    this.imageWidth = this.sourceBitmap.getWidth();
    this.imageHeight = this.sourceBitmap.getHeight();
    // The smallest face size for a pinch is 15% of the image width, e.g. 108 px for a 720 px
    // image.
    this.minSize = (15 * this.imageWidth / 100);
    if (localArrayList != null)
      for (int i = 0; ; i++)
      {
        if (i >= localArrayList.size())
          return;
        // Incoming rectangles are in preview coordinates and are scaled up by previewScale into
        // bitmap pixels.
        this.faceRects.add(new Rect((int)(this.previewScale * ((Rect)localArrayList.get(i)).left), (int)(this.previewScale * ((Rect)localArrayList.get(i)).top), (int)(this.previewScale * ((Rect)localArrayList.get(i)).right), (int)(this.previewScale * ((Rect)localArrayList.get(i)).bottom)));
      }
  }

  public void onDecrease(View paramView)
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

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    if (paramInt == KeyEvent.KEYCODE_BACK)
    {
      finish();
      return true;
    }
    if (paramInt == KeyEvent.KEYCODE_HOME)
      return true;
    // The menu key is consumed here.
    if (paramInt == KeyEvent.KEYCODE_MENU)
      return true;
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  protected void onPause()
  {
    super.onPause();
  }

  protected void onResume()
  {
    super.onResume();
    drawFaces(this.canvas, this.faceRects, -1);
    this.drawView.postInvalidate();
  }

  public void onSave(View paramView)
  {
    try
    {
      drawFaces(this.canvas, this.faceRects, -1);
      this.drawView.postInvalidate();
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      // Saves at JPEG quality 100; the bytes go to the gallery under the same "byteArray" key this
      // activity reads.
      this.resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
      Intent localIntent = new Intent();
      localIntent.putExtra("byteArray", localByteArrayOutputStream.toByteArray());
      localIntent.setClass(this, GalleryActivity.class);
      startActivity(localIntent);
      finish();
      return;
    }
    catch (Exception localException)
    {
      finish();
    }
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    this.touchX = (paramMotionEvent.getX() / this.scale);
    this.touchY = (paramMotionEvent.getY() / this.scale);
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      if (paramMotionEvent.getPointerCount() == 1)
      {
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
        if (this.selectedIndex >= 0)
        {
          this.lastIndex = this.selectedIndex;
          drawFaces(this.canvas, this.faceRects, this.selectedIndex);
        }
      }
      break;
    case MotionEvent.ACTION_UP:
      // On release, a moved or resized face is written back from dragLeft, dragTop, faceWidth and
      // faceHeight. The offsets and pinch start reset so the next gesture measures again.
      this.dragIndex = this.lastIndex;
      if ((this.moving) && (this.lastIndex >= 0))
        this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
      if ((this.resizing) && (this.lastIndex >= 0))
        this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
      if ((this.selectedIndex < 0) && (!this.resizing))
      {
        this.lastIndex = -1;
        drawFaces(this.canvas, this.faceRects, this.lastIndex);
      }
      this.moving = false;
      this.resizing = false;
      this.pinchStartX = 0.0F;
      this.pinchStartY = 0.0F;
      this.offsetX = 0.0F;
      this.offsetY = 0.0F;
      break;
    case MotionEvent.ACTION_MOVE:
      if ((!this.addMode) && (!this.removeMode))
      {
        // One finger drags the selected face.
        if ((paramMotionEvent.getPointerCount() == 1) && (this.selectedIndex >= 0) && (!this.resizing))
        {
          this.dragIndex = this.selectedIndex;
          this.faceWidth = Math.abs(((Rect)this.faceRects.get(this.dragIndex)).width());
          this.faceHeight = Math.abs(((Rect)this.faceRects.get(this.dragIndex)).height());
          if (!this.moving)
            this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, this.faceWidth, this.faceHeight, false);
          // The finger-to-centre offset is taken once per drag. A zero offset on either axis makes
          // it be taken again.
          if ((this.offsetX == 0.0F) || (this.offsetY == 0.0F))
          {
            int k = ((Rect)this.faceRects.get(this.dragIndex)).left;
            int m = ((Rect)this.faceRects.get(this.dragIndex)).right;
            this.offsetX = ((k + m) / 2 - this.touchX);
            int n = ((Rect)this.faceRects.get(this.dragIndex)).top;
            int i1 = ((Rect)this.faceRects.get(this.dragIndex)).bottom;
            this.offsetY = ((n + i1) / 2 - this.touchY);
          }
          this.dragLeft = (this.touchX - this.faceWidth / 2 + this.offsetX);
          this.dragTop = (this.touchY - this.faceHeight / 2 + this.offsetY);
          drawBackground(this.canvas);
          this.canvas.drawBitmap(this.dragBitmap, (int)this.dragLeft, (int)this.dragTop, this.paint);
          this.moving = true;
          break;
        }
        // Two fingers resize the last selected face.
        if ((paramMotionEvent.getPointerCount() == 2) && (this.lastIndex >= 0))
        {
          this.dragIndex = this.lastIndex;
          if ((this.moving) && (this.lastIndex >= 0))
          {
            this.faceRects.set(this.dragIndex, new Rect((int)this.dragLeft, (int)this.dragTop, (int)(this.dragLeft + this.faceWidth), (int)(this.dragTop + this.faceHeight)));
            this.moving = false;
          }
          // The first two-finger move only records the starting finger spread; later moves grow
          // the face by half the change in spread.
          if ((this.pinchStartX == 0.0F) && (this.pinchStartY == 0.0F))
          {
            this.pinchStartX = Math.abs(paramMotionEvent.getX(0) - paramMotionEvent.getX(1));
            this.pinchStartY = Math.abs(paramMotionEvent.getY(0) - paramMotionEvent.getY(1));
            break;
          }
          this.pinchX = Math.abs(paramMotionEvent.getX(0) - paramMotionEvent.getX(1));
          this.pinchY = Math.abs(paramMotionEvent.getY(0) - paramMotionEvent.getY(1));
          this.deltaX = ((this.pinchX - this.pinchStartX) / 2.0F);
          this.deltaY = ((this.pinchY - this.pinchStartY) / 2.0F);
          drawBackground(this.canvas);
          this.faceWidth = (int)(((Rect)this.faceRects.get(this.dragIndex)).width() + (this.deltaX + this.deltaY) / 2.0F);
          this.faceHeight = (int)(((Rect)this.faceRects.get(this.dragIndex)).height() + (this.deltaX + this.deltaY) / 2.0F);
          // The clamps apply only when both sides are past the limit, and the upper limit uses the
          // image width for both sides.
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
          int j = ((Rect)this.faceRects.get(this.dragIndex)).left;
          int k = ((Rect)this.faceRects.get(this.dragIndex)).right;
          // Resizing keeps the rectangle's centre fixed.
          this.dragLeft = ((k + j) / 2 - this.faceWidth / 2);
          int m = ((Rect)this.faceRects.get(this.dragIndex)).top;
          int n = ((Rect)this.faceRects.get(this.dragIndex)).bottom;
          this.dragTop = ((m + n) / 2 - this.faceHeight / 2);
          this.dragBitmap = Bitmap.createScaledBitmap(this.faceSelectedBitmap, this.faceWidth, this.faceHeight, false);
          this.canvas.drawBitmap(this.dragBitmap, (int)this.dragLeft, (int)this.dragTop, this.paint);
          this.resizing = true;
        }
      }
      break;
    default:
      break;
    }
    this.drawView.postInvalidate();
    return true;
  }
}
