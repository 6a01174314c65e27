/*
 * Answers downloadObject from a url-keyed soft cache on the caller's thread. Only on a miss does
 * it start a download, whose result is cached before the waiting requests hear of it.
 */
package com.appspot.swisscodemonkeys.image;

/** Performs caching of T's. Only holds a soft reference to keep the object around. */
public abstract class CachedDownloader<T> extends Downloader<T> {

	private final Cache<String, T> cache;

	public CachedDownloader(final int cacheSize) {
		cache = new Cache<String, T>(cacheSize);
	}

	@Override
	protected void dataLoaded(final String url, final T object) {
		// A failed download's null result is stored too, and later reads as a miss, so the url is
		// fetched again.
		cache.put(url, object);
		super.dataLoaded(url, object);
	}

	@Override
	public void downloadObject(final String url, final Request<T> request) {
		final T object = cache.get(url);
		if (object != null) {
			request.onSuccess(url, object);
		} else {
			super.downloadObject(url, request);
		}
	}

	public void purgeObject(final String url) {
		cache.purge(url);
	}

	public void put(final String url, final T object) {
		cache.put(url, object);
	}
}
