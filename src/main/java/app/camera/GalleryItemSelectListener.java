/*
 * Tracks gallery selection. It stores the newly selected position on the activity, then refreshes
 * the counter from that stored index, so the two stay in step. Clearing the selection changes
 * nothing.
 */
package app.camera;

import android.view.View;
import android.widget.AdapterView;

import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;

/**
 * gallery item select listener class
 *
 */
public final class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
	
	private GalleryActivity activity;
	public GalleryItemSelectListener(GalleryActivity a) {
		activity = a;
	}
	
	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		GalleryActivity.setSelectedIndex(activity, position);
		GalleryActivity.refreshCounter(activity, GalleryActivity.getSelectedIndex(activity));
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
