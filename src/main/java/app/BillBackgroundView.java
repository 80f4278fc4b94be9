package app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import net.ixvolia.games.kycam.zhtw.googleplay.free.BillActivity;

/**
 * Draws the bill screen's current picture scaled to the view, and shows the download button once
 * a picture is shown.
 */
public final class BillBackgroundView extends View {

	private BillActivity activity;

	public BillBackgroundView(Context context, BillActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Read once into a local, because the loader thread changes currentIndex while the view
		// draws.
		int index = activity.currentIndex;
		// Nothing is drawn before the loader's first step.
		if (index < 0)
			return;
		Drawable picture = getResources().getDrawable(activity.framePictures[index].intValue());
		picture.setBounds(new Rect(0, 0, getWidth(), getHeight()));
		picture.draw(canvas);
		// The download button appears only after a picture has been drawn.
		activity.downloadButton.setVisibility(View.VISIBLE);
	}

}
