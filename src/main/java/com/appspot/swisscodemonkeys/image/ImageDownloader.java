/*
 * Loads images from urls into ImageViews on an AsyncTask and keeps decoded bitmaps in a 100-entry
 * soft cache. Concurrent requests for one url share one download: inProgress and doneCalls hold
 * the waiting views and callbacks under the inProgress lock, and each finished download removes
 * both. The background step returns a Runnable that onPostExecute runs on the UI thread, so
 * downloaded results reach views only there. A 404 is cached as a 1x1 marker, while network and
 * decode failures are not cached, so the url is retried.
 */
package com.appspot.swisscodemonkeys.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cmn.Callable1;
import cmn.JsonRpc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloader {

	private static final int CACHE_SIZE = 100;

	static Cache<String, Bitmap> cache = new Cache<String, Bitmap>(CACHE_SIZE);

	/**
	 * Cached for urls that answered 404; it is compared by identity and never shown.
	 */
	static Bitmap bitmapNotFound = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	static DefaultHttpClient client = JsonRpc.getClient();

	/**
	 * Views waiting per url. A null view is allowed and is skipped when the result arrives.
	 */
	static Map<String, List<ImageView>> inProgress = new HashMap<String, List<ImageView>>();

	/** The done of each caller waiting for a url, kept and removed with its inProgress entry. */
	static Map<String, List<Callable1<Bitmap>>> doneCalls = new HashMap<String, List<Callable1<Bitmap>>>();

	public static void downloadImage(final ImageView imageView, final String url) {
		downloadImage(imageView, url, null);
	}

	public static void downloadImage(final ImageView imageView, final String url,
			final Callable1<Bitmap> done) {
		final Bitmap object = cache.get(url);
		if (object != null) {
			// A cached 404 hides the view, and done is not called.
			if (object == bitmapNotFound) {
				if (imageView != null) {
					imageView.setVisibility(View.GONE);
				}
			} else {
				if (imageView != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(object);
				}
				if (done != null)
					done.call(object);
			}
		} else {
			synchronized (inProgress) {
				final List<ImageView> list = inProgress.get(url);
				// A download for this url is already running; the view is updated and done called
				// when it finishes.
				if (list != null) {
					list.add(imageView);
					doneCalls.get(url).add(done);
					return;
				} else {
					final List<ImageView> views = new ArrayList<ImageView>();
					views.add(imageView);
					inProgress.put(url, views);
					doneCalls.put(url, new ArrayList<Callable1<Bitmap>>());
					doneCalls.get(url).add(done);
				}
			}

			// The Runnable built in the background is run on the UI thread by onPostExecute.
			new AsyncTask<Void, Void, Runnable>() {
				@Override
				protected void onPostExecute(final Runnable result) {
					if (result != null) {
						result.run();
					}
				}

				@Override
				protected Runnable doInBackground(final Void... arg0) {
					try {
						final HttpGet get = new HttpGet(url);

						final HttpResponse response;
						try {
							response = client.execute(get);
						} catch (final Exception e) {
							e.printStackTrace();
							return failed(url);
						}
						try {
							// On a 404 the marker is cached and the waiting views are hidden; the
							// waiting done callbacks are removed without being called.
							if (response.getStatusLine().getStatusCode() == 404) {
								return new Runnable() {
									@Override
									public void run() {
										cache.put(url, bitmapNotFound);

										synchronized (inProgress) {
											for (final ImageView imageView : inProgress.get(url)) {
												if (imageView != null) {
													imageView.setVisibility(View.GONE);
												}
											}
											inProgress.remove(url);
											doneCalls.remove(url);
										}
									}
								};
							}

							// Buffers the whole body in memory before decoding; the finally
							// releases the response however this block exits.
							final InputStream inputStream = new BufferedHttpEntity(response
									.getEntity()).getContent();

							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(inputStream);
							} catch (final OutOfMemoryError e) {
								System.gc();
								System.gc();
								bitmap = null;
							}

							final Bitmap decoded = bitmap;

							return new Runnable() {
								@Override
								public void run() {
									if (decoded != null) {
										cache.put(url, decoded);
									}

									final List<Callable1<Bitmap>> calls;
									synchronized (inProgress) {
										final List<ImageView> list = inProgress.get(url);
										// A failed decode leaves views unchanged, calls done with
										// null and removes the url so a later call retries.
										if (decoded != null) {
											for (final ImageView imageView : list) {
												if (imageView != null) {
													imageView.setVisibility(View.VISIBLE);
													imageView.setImageBitmap(decoded);
												}
											}
										}

										inProgress.remove(url);
										calls = doneCalls.remove(url);
									}
									callDone(calls, decoded);
								}
							};
						} finally {
							// Also runs when the 404 Runnable is returned, so the response is
							// released on every path once execute has succeeded.
							JsonRpc.finishResponse(response);
						}
					} catch (final Exception e) {
						e.printStackTrace();
						return failed(url);
					}
				}
			}.execute();
		}
	}

	/**
	 * Ends a failed download of url, so a later call retries; the returned Runnable calls each
	 * waiting caller's done with null.
	 */
	private static Runnable failed(final String url) {
		// Runs on the background thread, so the entries are removed before the UI step, and a
		// request arriving in between starts a fresh download.
		final List<Callable1<Bitmap>> calls;
		synchronized (inProgress) {
			inProgress.remove(url);
			calls = doneCalls.remove(url);
		}
		return new Runnable() {
			@Override
			public void run() {
				callDone(calls, null);
			}
		};
	}

	/** Calls each waiting caller's done once; bitmap is null when the download failed. */
	private static void callDone(final List<Callable1<Bitmap>> calls, final Bitmap bitmap) {
		for (final Callable1<Bitmap> call : calls) {
			if (call != null)
				call.call(bitmap);
		}
	}

	/**
	 * Returns the cached bitmap, which may be the 404 marker, or null when the url is absent or
	 * collected; it never starts a download.
	 */
	public static Bitmap peekImage(final String url) {
		return cache.get(url);
	}
}
