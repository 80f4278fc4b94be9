/*
 * A Gallery with a capped fling speed. Horizontal fling velocity is clamped to plus or minus
 * flingLimit, and vertical velocity is dropped, before the base Gallery handles the fling. Scrolls
 * and taps go straight to the base class.
 */
package app.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

public final class FlingLimitedGallery extends Gallery {

	private float flingLimit;
	
	public FlingLimitedGallery(Context context) {
		super(context);
	}

	public void resetFlingLimit(float limit){
		this.flingLimit = 0;
	}
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Positive and negative speeds are clamped separately, so the direction is kept; with a
        // limit of 500, 1200 becomes 500 and -1200 becomes -500.
        if (velocityX>0) velocityX = Math.min(velocityX, flingLimit);
        else velocityX = Math.max(velocityX, -flingLimit);
        velocityY = 0; //no vertical movement allowed
        return super.onFling(e1, e2, velocityX, velocityY);
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

}
