/*
 * Hands each preview frame to the preview's face detector only while the detector exists, is
 * loaded and the preview's faces field is null, then stores the detector's result list in that
 * field.
 */
package app.camera;

import android.hardware.Camera;

/**
 * 預覽畫面回調函式<br>
 * 處理預覽的畫面，偵測其中的人臉。
*/
final class PreviewFrameCallback implements Camera.PreviewCallback {

	PreviewFrameCallback(CameraPreview preview) {
		this.preview = preview;
	}

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
    	if( preview.faceDetector != null && preview.faceDetector.isLoaded() && preview.faces == null ) {
        	preview.faceDetector.detect(data);
    		preview.faces = preview.faceDetector.getFaces();
    	}
    }

	private CameraPreview preview;

}
