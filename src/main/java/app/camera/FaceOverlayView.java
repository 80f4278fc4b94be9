/*
 * Draws a scaled overlay bitmap over each detected face, on top of the live camera preview. The
 * bitmap and the face list are static, so every instance shares them. updateLayout must run first:
 * it sets the scale factors, offsets and padding that onDraw and getFaceRects read. After that,
 * PreviewLoop feeds faces in through setFaces. onDraw ends with postInvalidate, so the view keeps
 * redrawing itself, and getFaceRects maps the same faces to canvas rectangles.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

// View for drawing captured face over live image.
public final class FaceOverlayView extends View{

    private static Bitmap overlayBitmap;
    /**
     * Holds android.graphics.Rect objects; getFaceRects and onDraw cast each element to Rect.
     */
    private static ArrayList faces;
    private static Bitmap scaledBitmap;
    
	public float scale;
	private float scaleX, scaleY, offsetX, offsetY;
	/**
	 * Scratch fields that getFaceRects and onDraw both overwrite for each face.
	 */
	private float left, top, rectW, rectH, drawW, drawH;
    /**
     * Set by updateLayout; PreviewLoop calls updateLayout until this becomes true, then starts
     * passing faces.
     */
    public boolean ready;

	// Distance from the canvas top to the top of the scaled preview.
    public int padding;
    
    static {
    	overlayBitmap = null;
    	faces = null;
    }
    
    public FaceOverlayView(Context context) {
        super(context);
        
        scale = scaleX = scaleY = 1.0f;
        
        offsetX = offsetY = 0f;
        
        left = top = 0f;
        
        padding = 0;
    }

    // Set overlay bitmap.
    public static void setOverlay(Bitmap bitmap) {
    	overlayBitmap = bitmap;
    }
    
    // Set faces to draw bitmap.
    public static void setFaces(ArrayList face) {
    	faces = face;
    }
    
    public ArrayList getFaceRects() {
    	if (faces != null)
    	{
    		ArrayList rects = new ArrayList();
    		for (int i = 0; i < faces.size(); i++)
    		{
    			// Both sides are scaled by scaleY.
    			int recW = (int) (((Rect) faces.get(i)).width() *
    					(scaleY));
    			int recH = (int) (((Rect) faces.get(i)).height() *
    					(scaleY));
    			
    			// Example: a 100 px wide face with scaleY 1.2 and offsetX 0.1 gives recW 120 and
    			// left 12 - 10 = 2, which centres the enlarged box on the face.
    			left = (int) (recW * (offsetX)) - ((recW
    					- ((Rect) faces.get(i)).width()) / 2);
    			top = (int) (recH * (offsetY))	- ((recW
    					- ((Rect) faces.get(i)).height()) / 2);
    			
    			rects.add(new Rect((int) (((Rect) faces.get(i)).left + left), 
    					(int) (((Rect) faces.get(i)).top + top), 
    					(int) (((Rect) faces.get(i)).left + left + recW), 
    					(int) (((Rect) faces.get(i)).top + top + recH)));
    		}
    		return rects;
    	}
    	else
    	{
    		return null;
    	}
    }
    
    /**
     * updateLayout:
     * 
     * @param previewWidth
     * @param previewHeight
     * @param canvasWidth
     * @param canvasHeight
     * @param scaleY
     * @param offsetX
     * @param offsetY
     */
    public void updateLayout(int previewWidth, int previewHeight,
    	int canvasWidth, int canvasHeight, 		
    	float scaleY, float offsetX, float offsetY) {
    	
    	// Avoiding the wrong parameter value.
    	if (canvasWidth * canvasHeight == 0 ||
    			previewWidth * previewHeight == 0)
    	    return;
    	
    	// Example: a 480 x 640 preview on a 720 x 1280 canvas gives scale 1.5, a scaled height of
    	// 960 and padding (1280 - 960) / 2 = 160.
    	scale = (float) canvasWidth / previewWidth;
    	scaleX = (float) canvasWidth / previewWidth;
    	
    	int canvasHeightScaledByX = (int) (previewHeight * scaleX);
    	
    	// Calculating the length of the preview top to the canvas view top.
    	padding = (canvasHeight - canvasHeightScaledByX) / 2;
    	
    	this.scaleY = scaleY;
    	
    	this.offsetX = offsetX;
    	this.offsetY = offsetY;
    	
    	ready = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (faces != null && overlayBitmap != null)
        {
           	for (int i = 0; i < faces.size(); i++) {
           		
           		rectW = ( ((Rect) faces.get(i)).right -
    				((Rect) faces.get(i)).left );
           		
    			rectH = ( ((Rect) faces.get(i)).bottom -
    				((Rect) faces.get(i)).top );
           		
    			// Scale the face size by scaleY and the canvas ratio.
    			drawW = rectW * scaleY * scale;
    			drawH = rectH * scaleY * scaleX;
    			
    			scaledBitmap = Bitmap.createScaledBitmap(
    				overlayBitmap, (int) drawW, (int) drawH, false);
    			
    			try{
    				// Centres the enlarged bitmap on the face mapped to canvas space, then shifts
    				// it by offsetX of its own width. Example: face left 40, width 100, scale 1.5
    				// and drawW 180 give 60 - 15 = 45, plus 180 * offsetX.
    				left = (drawW * offsetX + ((Rect) faces.get(i)).left * scale
    						- ((scaledBitmap.getWidth()
    						- rectW * scale) / 2));
    				
    				top = (drawH * offsetY + ((Rect) faces.get(i)).top * scaleX
    						- ((scaledBitmap.getHeight()
    						- rectH * scaleX) / 2));
    				
    				// padding moves the bitmap down to where the vertically centred preview starts
    				// on the canvas.
    				canvas.drawBitmap(scaledBitmap, left, (top + padding), null);
    			}catch (Exception e){
        			e.printStackTrace();
    			}
           	}
           	Log.i("test", "Rect size " + faces.size());
        }
        else
        {
        	// With no faces or no bitmap, the canvas is cleared to transparent so no earlier
        	// overlay stays visible.
        	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        // Schedules another draw, so the overlay follows new faces without any caller invalidating
        // the view.
        postInvalidate();
    }
}
