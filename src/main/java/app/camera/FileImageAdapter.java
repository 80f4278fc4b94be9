package app.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows each image file of the list full size in a Gallery.
 */
public final class FileImageAdapter extends BaseAdapter {
	
	/** The parent context */
	private Context context; 

	/** Files passed to the adapter */
	private ArrayList files; 

	/**
	 * adapter
	 * 
	 * @param context
	 *            the context
	 * 
	 * @param files
	 *            the list of image files
	 * 
	 */
	public FileImageAdapter(Context context, ArrayList files) {
		this.context = context;
		this.files = files;
	}

	/** getCount: returns the number of files to display */
	@Override
	public int getCount() {
		return files.size();
	}

	/** getItem: returns the position itself */
	@Override
	public Object getItem(int position) {
		// The position itself is returned, not the File at that position.
		return position;
	}

	/** getItemId: returns the id at given position */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/** getView: builds and returns a view for a given position in gallery */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create an image view
		ImageView img = new ImageView(context);
		img.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Every call decodes the whole file again, since convertView is never reused.
		img.setImageBitmap(BitmapFactory.decodeFile(((File)files.get(position)).getPath()));
		return img;
	}
	
}
