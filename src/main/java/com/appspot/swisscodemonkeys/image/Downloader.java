package com.appspot.swisscodemonkeys.image;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads Objects T. Note that even though this class is intended to return objects of type T,
 * they must not be cached! While the request queue is implemented on a per-URL basis, the request
 * result is not. To accomplish that, overwrite dataLoaded, perform caching and then call
 * super.dataLoaded.
 */
public abstract class Downloader<T> {

	/**
	 * Callbacks are invoked on the thread that created the Downloader, through uiHandler.
	 */
	public interface Request<T> {

		void onFailure(String url);

		void onSuccess(String url, T object);
	}

	private HandlerThread thread;

	/**
	 * Bound to the constructing thread's Looper, so a Downloader must be created on a thread that
	 * has one.
	 */
	private final Handler uiHandler = new Handler();

	private Map<String, List<Request<T>>> inProgress = new HashMap<String, List<Request<T>>>();

	protected void dataLoaded(final String url, final T object) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (object != null) {
					synchronized (inProgress) {
						// Every waiting request for this url is answered and the entry removed
						// under the same lock, so a later call starts a new download.
						for (final Request<T> request : inProgress.get(url)) {
							request.onSuccess(url, object);
						}
						inProgress.remove(url);
					}
				} else {
					synchronized (inProgress) {
						for (final Request<T> request : inProgress.get(url)) {
							request.onFailure(url);
						}
						inProgress.remove(url);
					}
				}
			}
		});
	}

	protected abstract T download(String url);

	public void downloadObject(final String url, final Request<T> request) {
		synchronized (inProgress) {
			final List<Request<T>> list = inProgress.get(url);
			// A download for this url is already queued; the request joins it and no second
			// download starts.
			if (list != null) {
				list.add(request);
				return;
			} else {
				final List<Request<T>> requests = new ArrayList<Request<T>>();
				requests.add(request);
				inProgress.put(url, requests);
			}
		}

		// One worker thread is started lazily and serves all downloads in order.
		if (thread == null) {
			thread = new HandlerThread("CachedDownloader");
			thread.start();
		}

		final Handler handler = new Handler(thread.getLooper());

		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					final T result = download(url);
					dataLoaded(url, result);
				} catch (final Exception e) {
					e.printStackTrace();
					dataLoaded(url, null);
				}
			}
		});
	}
}
