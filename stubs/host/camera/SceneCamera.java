/*
 * Stand-in for the device's camera, which is not rebuilt here: Robolectric's ShadowCamera hands
 * takePicture's JPEG callback an empty array; this shadow hands it the JPEG of the scene that a
 * test or run puts before the lens with setScene (empty until then, as Robolectric's).
 */
package camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class SceneCamera extends ShadowCamera {

	private static byte[] scene = new byte[0];

	@RealObject
	private Camera camera;

	public static void setScene(byte[] jpeg) {
		scene = jpeg;
	}

	@Resetter
	public static void reset() {
		scene = new byte[0];
	}

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// All callbacks run within this call, while Android delivers them later.
		if (shutter != null)
			shutter.onShutter();
		if (raw != null)
			raw.onPictureTaken(null, camera);
		if (jpeg != null)
			jpeg.onPictureTaken(scene, camera);
	}
}
