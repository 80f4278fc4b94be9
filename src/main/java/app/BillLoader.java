package app;

import net.ixvolia.games.kycam.zhtw.googleplay.free.BillActivity;

/**
 * Steps the bill screen through its pictures, one every two seconds while the screen is active,
 * until the screen is finishing.
 */
public final class BillLoader implements Runnable {

	private BillActivity activity;

	public BillLoader(BillActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Ends when the screen finishes or the thread is interrupted. While inactive, it keeps
		// sleeping without stepping.
		while (!activity.isFinishing()) {
			if (activity.active) {
				// From -1 to the first picture, then on, and round again.
				activity.currentIndex = (activity.currentIndex + 1) % activity.framePictures.length;
				// postInvalidate, not invalidate, because this runs off the main thread.
				BillActivity.getBackgroundView(activity).postInvalidate();
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

}
