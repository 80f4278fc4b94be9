/*
 * Caches bitmaps under string keys in a size-limited cache whose capacity is always 50000. Each
 * value is held through a weak reference, and the oldest entry is evicted first.
 */
package app.camera;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 點陣圖快取<br>
 * 儲存點陣圖快取，以加速預覽圖示的繪製。
*/
public final class BitmapCache extends SizeLimitedCache {

	/**
	 * Bitmaps in the order put accepted them; evictOldest removes from the head, so eviction is
	 * first-in first-out.
	 */
	private final List bitmaps;

	/**
	 * 點陣圖快取
	 * @param cacheLimit 未使用，容量固定為 50000
	 */
	public BitmapCache(int cacheLimit) {
		super(50000);
		bitmaps = Collections.synchronizedList(new LinkedList());
	}

	@Override
	protected final Object evictOldest() {
		return bitmaps.remove(0);
	}

	@Override
	public final boolean put(Object key, Object bitmap) {
		return put((String) key, (Bitmap) bitmap);
	}	
	
	public final boolean put(String key, Bitmap bitmap) {
		boolean added;
		if( super.put(key, bitmap) ) {
			bitmaps.add(bitmap);
			added = true;
		} else {
			added = false;
		}
		return added;
	}

	@Override
	protected final Reference createReference(Object bitmap) {
		return new WeakReference((Bitmap) bitmap);
	}

	@Override
	protected final int sizeOf(Object bitmap) {
		Bitmap bitmap1 = (Bitmap) bitmap;
		// Byte size of the pixel data; e.g. a 100x100 ARGB_8888 bitmap typically has 400 row
		// bytes, giving 40000.
		return bitmap1.getRowBytes() * bitmap1.getHeight();
	}

}
