/*
 * Supplies one thumbnail view per frame style for a list or grid. Each thumbnail is the style's
 * image overlaid with a box image and, for the selected frame, a selector image. The composed
 * bitmap is cached under its position, so later calls skip decoding and drawing.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.ixvolia.games.kycam.zhtw.googleplay.free.FrameActivity;
import net.ixvolia.games.kycam.zhtw.googleplay.free.R;

/**
 * 邊框清單適配器<br>
 * 提供清單型態的邊框顯示。
*/
public final class FrameAdapter extends BaseAdapter {

	private FrameActivity activity;

	private Bitmap boxBitmap = null;
	
	private Bitmap selectorBitmap = null;
	
	private BitmapCache bitmapCache = new BitmapCache(50000);
	
	private Context context;

	public FrameAdapter(FrameActivity frameActivity, Context context) {
		activity = frameActivity;
		this.context = context;
	}
	
	public static void prepare() {
	}

	@Override
	public final int getCount() {
		return FrameStyle.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap;
		// The key is the position as a string, and the selection overlay is baked into the cached
		// bitmap, so a cached thumbnail keeps the selection state it was drawn with.
		bitmap = (Bitmap) bitmapCache.get(position + "");
		if( bitmap == null ) {
			FrameStyle style = FrameStyle.get(FrameStyle.indices[position]);
			// copy with true yields a mutable bitmap, which the Canvas below needs to draw on.
			bitmap = BitmapFactory.decodeResource(context.getResources(), style.getThumbRes()).copy(Bitmap.Config.ARGB_8888, true);
			// The box and selector images are decoded once, on the first miss, and shared by every
			// thumbnail.
			if( boxBitmap == null ) {
				boxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.box480x640).copy(Bitmap.Config.ARGB_8888, true);
				selectorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.selector).copy(Bitmap.Config.ARGB_8888, true);
			}
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(bitmap, null, rect, null);
			canvas.drawBitmap(boxBitmap, null, rect, null);
			int selected = FrameActivity.getSelectedFrameId(activity);
			if( selected == position )
				canvas.drawBitmap(selectorBitmap, null, rect, null);
			bitmapCache.put(position + "", bitmap);
		}
		ImageView imageView = new ImageView(context);
		// The size comes from the activity's itemWidth and itemHeight, and CENTER_CROP fills that
		// box.
		imageView.setLayoutParams(new AbsListView.LayoutParams(activity.itemWidth, activity.itemHeight));
		imageView.setPadding(8, 8, 8, 8);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

}
