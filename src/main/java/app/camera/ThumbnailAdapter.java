/*
 * Adapter that turns a list of image file paths into framed thumbnails. getView builds each
 * thumbnail on demand: it decodes the file, scales it to thumbWidth by thumbHeight, draws a shared
 * frame overlay on it and caches the result by position. Call the size setters with non-zero
 * values before views are requested, because scaling to 0 fails and leaves the image empty.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.ixvolia.games.kycam.zhtw.googleplay.free.R;

public final class ThumbnailAdapter extends BaseAdapter {
	
	public int setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
		return this.thumbWidth;
	}

	public int setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
		return this.thumbHeight;
	}

	private ArrayList paths;
	private Context context;
	private Canvas canvas;
	private Bitmap overlay;
	private int thumbWidth, thumbHeight;
	private BitmapCache cache;
	
	
	public ThumbnailAdapter(Context context) {
		this.paths = new ArrayList();
		this.overlay = null;
		this.canvas = null;
		this.context = context;
		this.thumbWidth = 0;
		this.setThumbHeight(0);
		this.cache = new BitmapCache(50000);
	}
	
	public void addPath(String p) {
		this.paths.add(p);
	}
	
	private ImageView buildThumbnail(int position) {
		
		// try to get the thumbnail in the cache
		Bitmap thumb = (Bitmap)this.cache.get(String.valueOf(position));
		
		if (thumb == null) // not cached yet, build it
		{
			// Any failure, such as a file that cannot be decoded, leaves thumb null; nothing is
			// cached, the view shows no image and the next call tries again.
			try {
				String path = (String)this.paths.get(position);

				// always scale to the thumb size
				thumb = Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(path, null), 
						this.thumbWidth, 
						this.thumbHeight, 
						false);
				
				// scale the overlay to the thumbnail size
				if (this.overlay == null)
				{
	        		// load framed overlay bitmap
					this.overlay = BitmapFactory.decodeResource(
							this.context.getResources(), R.drawable.box480x640);
					// scale to the thumbnail size
					this.overlay = Bitmap.createScaledBitmap(
							this.overlay, thumb.getWidth(), thumb.getHeight(), false);
				}

				// do overlay frame and style on thumbnail
				this.canvas = new Canvas(thumb);
				// The overlay is scaled once, to the size of the first thumbnail built, and is
				// reused unchanged for every later one.
				this.canvas.drawBitmap(thumb, new Matrix(), null);
				this.canvas.drawBitmap(this.overlay, new Matrix(), null);

				// cache to the BitmapCache
				this.cache.put(String.valueOf(position), thumb);
			} catch (Exception e) {
				// don't process error, just goes on
			}			
		}

		ImageView curThumb = new ImageView(this.context);
		curThumb.setLayoutParams(new AbsListView.LayoutParams(this.thumbWidth, this.thumbHeight));
		curThumb.setPadding(8, 8, 8, 8);
		curThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		curThumb.setImageBitmap(thumb);
		return curThumb;
	}

	@Override
	public int getCount() {
		return this.paths.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.paths.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; every call creates a new ImageView.
		return this.buildThumbnail(position);
	}

}
