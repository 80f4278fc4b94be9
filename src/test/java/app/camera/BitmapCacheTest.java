/*
 * Checks the bitmap cache's byte count. A put that would pass the limit drops an entry. A bitmap
 * larger than the whole limit is left out of the count, yet a lookup still returns it. The private
 * size counter is read by reflection.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

	@Test
	public void evictsOldestToStayUnderItsLimitAndKeepsTooLargeBitmapsUncounted() {
		BitmapCache cache = new BitmapCache(50000);
		Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Bitmap large = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		assertTrue(cache.put("0", first));
		assertTrue(cache.put("1", second));
		// Each 100x100 ARGB_8888 bitmap takes 4 bytes a pixel, 40000 bytes. Two would make 80000,
		// past the 50000 limit, so a count of 40000 means one entry was dropped to fit the second.
		assertEquals(40000, ((AtomicInteger) ReflectionHelpers.getField(cache, "currentSize")).get());
		assertFalse(cache.put("2", large));
		assertEquals(40000, ((AtomicInteger) ReflectionHelpers.getField(cache, "currentSize")).get());
		assertSame(second, cache.get("1"));
		assertSame(large, cache.get("2"));
	}
}
