/*
 * Background loop that links the camera preview to the face overlay every 100 ms while
 * PreviewActivity is rendering. Until the overlay is ready, it waits for a preview size and calls
 * updateLayout. After that, it copies each non-null face list into the overlay.
 */
package app.camera;

import net.ixvolia.games.kycam.zhtw.googleplay.free.PreviewActivity;

public final class PreviewLoop implements Runnable {

	private PreviewActivity activity;
	
	public PreviewLoop(PreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		while (PreviewActivity.isRendering(activity)){
			if (PreviewActivity.getOverlayView().ready) {
				if (PreviewActivity.getCameraPreview().getFaces() != null) {
					PreviewActivity.getOverlayView().setFaces(
							PreviewActivity.getCameraPreview().getFaces());
				}
			} else {
				if (PreviewActivity.getCameraPreview().previewSize != null) {
					// The preview's height is passed as the width argument, and its width as the
					// height argument.
					PreviewActivity.getOverlayView().updateLayout(
							PreviewActivity.getCameraPreview().previewSize.height,
							PreviewActivity.getCameraPreview().previewSize.width, 
							PreviewActivity.getCameraPreview().getWidth(),
							PreviewActivity.getCameraPreview().getHeight(),
							PreviewActivity.getZoom(activity),
							PreviewActivity.getDefaultOffset(activity),
							PreviewActivity.getOffsetY(activity));
				}
			}
			
			PreviewActivity.getCameraPreview().faces = null;
			
			try {
				// An interrupt only cuts this sleep short; the loop keeps going until isRendering
				// returns false.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
