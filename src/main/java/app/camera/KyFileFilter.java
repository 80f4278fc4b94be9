/*
 * Filename filter that accepts only entries whose name begins with "ky_", whatever the directory.
 */
package app.camera;

import java.io.File;
import java.io.FilenameFilter;

import net.ixvolia.games.kycam.zhtw.googleplay.free.GalleryActivity;

public final class KyFileFilter implements FilenameFilter{
	public KyFileFilter(GalleryActivity galleryActivity) {
	}

	@Override
	public boolean accept(File dir, String name) {
        return (name.startsWith("ky_"));
    }
}
