/*
 * Tracks cached icon bitmaps, icons still to fetch and fetches started recently.
 * requestFromIconCache returns a bitmap or records the icon with its request. A fetcher reads
 * getIconsToFetch, marks icons with putInFlight and stores results with putIconCache, which clears
 * both records. An in-flight mark lapses after 30 seconds.
 */
package com.appspot.swisscodemonkeys.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {

	private Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

	/**
	 * Insertion order is kept, so getIconsToFetch lists icons in the order they were first
	 * requested.
	 */
	private LinkedHashMap<String, String> missingIcons = new LinkedHashMap<String, String>();

	/**
	 * Values are fetch start times in whole seconds since the epoch, cast to int.
	 */
	private HashMap<String, Integer> iconsInFlight = new HashMap<String, Integer>();

	public synchronized void clear() {
		iconCache.clear();
	}

	public Bitmap getIconFromCache(final String hash) {
		synchronized (this) {
			return iconCache.get(hash);
		}
	}

	/**
	 * Returns a copy, so callers can iterate while other calls change missingIcons.
	 */
	public Map<String, String> getIconsToFetch() {
		synchronized (this) {
			if (missingIcons.isEmpty())
				return Collections.emptyMap();
			else
				return new LinkedHashMap<String, String>(missingIcons);
		}
	}

	public boolean hasMissingIcons() {
		synchronized (this) {
			return !missingIcons.isEmpty();
		}
	}

	public boolean isInFlight(final String icon, final long currentTimeMillis) {
		synchronized (this) {
			final Integer lastAttempt = iconsInFlight.get(icon);
			if (lastAttempt != null) {
				// An expired mark is removed and treated as absent: for a mark made at second
				// 1000, it has expired by second 1031 but is still in flight at second 1030.
				if (lastAttempt.intValue() < currentTimeMillis / 1000 - 30) {
					iconsInFlight.remove(icon);
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}

	public void putIconCache(final String image, final Bitmap bitmap) {
		synchronized (this) {
			iconCache.put(image, bitmap);
			missingIcons.remove(image);
			iconsInFlight.remove(image);
		}
	}

	/**
	 * Returns false when this call set the mark because there was none or it was older than 30
	 * seconds, and true when a recent mark already exists.
	 */
	public boolean putInFlight(final String icon) {
		synchronized (this) {
			final int now = (int) (System.currentTimeMillis() / 1000);
			if (iconsInFlight.get(icon) == null || iconsInFlight.get(icon).intValue() < now - 30) {
				iconsInFlight.put(icon, now);
				missingIcons.remove(icon);
				return false;
			} else {
				return true;
			}
		}
	}

	public Bitmap requestFromIconCache(final String image, final String request) {
		synchronized (this) {
			final Bitmap bitmap = iconCache.get(image);
			if (bitmap == null) {
				if (!isInFlight(image, System.currentTimeMillis())) {
					missingIcons.put(image, request);
				} else {
					missingIcons.remove(image);
				}
			} else {
				missingIcons.remove(image);
			}
			return bitmap;
		}
	}

}
