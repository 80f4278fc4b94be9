package app;

import android.view.View;
import android.widget.AdapterView;

import net.ixvolia.games.kycam.zhtw.googleplay.free.AlbumActivity;

/**
 * album item click listener class
 *
 */
public final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
	private AlbumActivity activity;
	/**
	 * The position is passed on unchanged, and the row id is ignored.
	 */
	public AlbumItemClickListener(AlbumActivity a) {
		activity = a;
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The grid position indexes the album's sorted file list.
		activity.openPhoto(position);
	}
}
