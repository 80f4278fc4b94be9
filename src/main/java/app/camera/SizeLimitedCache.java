/*
 * Adds a size budget to ReferenceCache: put evicts the oldest values, as chosen by the subclass,
 * until the new value fits within maxSize. An atomic counter tracks the running total.
 */
package app.camera;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SizeLimitedCache extends ReferenceCache {
	private final int maxSize;
	private final AtomicInteger currentSize;
	private final List entries = Collections
			.synchronizedList(new LinkedList());

	public SizeLimitedCache(int maxSize) {
		this.maxSize = maxSize;
		this.currentSize = new AtomicInteger();
	}

	protected abstract int sizeOf(Object value);

	protected abstract Object evictOldest();

	@Override
	@SuppressWarnings("unchecked")
	public boolean put(Object key, Object value) {
		boolean counted = false;

		final int valueSize = sizeOf(value);

		// A value of maxSize or more is never counted; super.put below still stores it, and put
		// returns false.
		if (valueSize < maxSize) {
			int usedSize = currentSize.get();
			// Example: with maxSize 100, 80 used and a new value of size 30, values are evicted
			// until usedSize is 70 or less.
			while (usedSize + valueSize > maxSize) {
				final Object oldest = evictOldest();
				if (entries.remove(oldest)) {
					usedSize = currentSize.addAndGet(-sizeOf(oldest));
				}
			}
			entries.add(value);
			currentSize.addAndGet(valueSize);

			counted = true;
		}

		super.put(key, value);
		
		return counted;
	}

}
