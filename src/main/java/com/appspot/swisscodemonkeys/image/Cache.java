/*
 * Maps keys to soft references, holds at most cacheSize entries in access order, and locks on the
 * cache object for every public operation.
 */
package com.appspot.swisscodemonkeys.image;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Performs caching of T's. Only holds a soft reference to keep the object around. */
public class Cache<K, T> {

	protected LinkedHashMap<K, SoftReference<T>> cache;

	private final static float loadFactor = 0.75f;

	public Cache(final int cacheSize) {
		// Sizes the table so cacheSize entries fit under the load factor without rehashing: 100
		// gives ceil(133.33) + 1 = 135.
		final int expect = (int) Math.ceil(cacheSize / loadFactor) + 1;
		// The true flag orders entries by access, so get refreshes a key, and removeEldestEntry
		// drops the least recently used entry once size exceeds cacheSize.
		cache = new LinkedHashMap<K, SoftReference<T>>(expect, loadFactor, true) {
			private static final long serialVersionUID = 1;

			@Override
			protected boolean removeEldestEntry(final Map.Entry<K, SoftReference<T>> eldest) {
				return size() > cacheSize;
			}
		};
	}

	public void clear() {
		synchronized (this) {
			cache.clear();
		}
	}

	public boolean containsKey(final K key) {
		synchronized (this) {
			return cache.containsKey(key);
		}
	}

	public T get(final K key) {
		synchronized (this) {
			final SoftReference<T> tSoftReference = cache.get(key);
			if (tSoftReference == null)
				return null;
			final T result = tSoftReference.get();
			// A collected referent removes its key, so containsKey turns false afterwards.
			if (result == null) {
				cache.remove(key);
			}
			return result;
		}
	}

	public void purge(final K key) {
		synchronized (this) {
			cache.remove(key);
		}
	}

	public void put(final K key, final T object) {
		synchronized (this) {
			// A null object is stored as a null reference, which get reports as absent.
			if (object == null) {
				cache.put(key, null);
			} else {
				final SoftReference<T> tSoftReference = new SoftReference<T>(object);
				cache.put(key, tSoftReference);
			}
		}
	}

	/**
	 * The returned view stays backed by the map after this lock is released.
	 */
	public Collection<SoftReference<T>> values() {
		synchronized (this) {
			return cache.values();
		}
	}
}
