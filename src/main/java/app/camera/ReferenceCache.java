/*
 * Key-value cache that stores each value behind a Reference made by the subclass. get returns null
 * both for unknown keys and for values whose referent has been cleared. The backing map is
 * synchronized, so threads can share it.
 */
package app.camera;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ReferenceCache {
	private final Map cache = Collections
			.synchronizedMap(new HashMap());

	protected abstract Reference createReference(Object value);

	@SuppressWarnings("unchecked")
	public final Object get(Object key) {
		Object result = null;
		Reference reference = (Reference) cache.get(key);
		if (reference != null) {
			result = reference.get();
		}
		return result;
	}

	/** @return always true */
	public boolean put(Object key, Object value) {
		cache.put(key, createReference(value));
		return true;
	}
}
