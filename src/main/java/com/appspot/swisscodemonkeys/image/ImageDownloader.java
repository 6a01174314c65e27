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
	 * Sentinel cached for 404 responses, compared by identity so those URLs hide the view without
	 * a new request.
	 */
	static Bitmap bitmapNotFound = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

	static DefaultHttpClient client = JsonRpc.getClient();

	static Map<String, List<ImageView>> inProgress = new HashMap<String, List<ImageView>>();

	public static void downloadImage(final ImageView imageView, final String url) {
		downloadImage(imageView, url, null);
	}

	/**
	 * imageView may be null; done is called only on success or failure paths, never for a cached
	 * 404.
	 */
	public static void downloadImage(final ImageView imageView, final String url,
			final Callable1<Bitmap> done) {
		final Bitmap object = cache.get(url);
		if (object != null) {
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
				// A download for this url is already running; the view will be updated when it
				// finishes, but done is not called for this caller.
				if (list != null) {
					list.add(imageView);
					return;
				} else {
					final List<ImageView> list2 = new ArrayList<ImageView>();
					list2.add(imageView);
					inProgress.put(url, list2);
				}
			}

			new AsyncTask<Void, Void, Runnable>() {
				@Override
				protected void onPostExecute(final Runnable result) {
					if (result != null) {
						result.run();
					}
				};

				@Override
				protected Runnable doInBackground(final Void... arg0) {
					try {
						final HttpGet get = new HttpGet(url);

						final HttpResponse response;
						try {
							response = client.execute(get);
						} catch (final Exception e) {
							e.printStackTrace();
							synchronized (inProgress) {
								inProgress.remove(url);
							}
							if (done != null)
								return new Runnable() {
									@Override
									public void run() {
										done.call(null);
									}
								};
							else
								return null;
						}
						try {
							if (response.getStatusLine().getStatusCode() == 404) {
								return new Runnable() {
									@Override
									public void run() {
										// Run on the UI thread by onPostExecute, so cache and
										// views are updated there.
										cache.put(url, bitmapNotFound);

										synchronized (inProgress) {
											for (final ImageView imageView : inProgress.get(url)) {
												if (imageView != null) {
													imageView.setVisibility(View.GONE);
												}
											}
											inProgress.remove(url);
										}
									}
								};
							}

							// Buffers the whole entity before decoding, so the body is read fully
							// before finishResponse in finally.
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

							final Bitmap bitmap1 = bitmap;

							return new Runnable() {
								@Override
								public void run() {
									if (bitmap1 != null) {
										cache.put(url, bitmap1);
									}

									synchronized (inProgress) {
										final List<ImageView> list = inProgress.get(url);
										// A failed decode leaves views unchanged and removes the
										// url so a later call retries.
										if (bitmap1 != null) {
											for (final ImageView imageView : list) {
												if (imageView != null) {
													imageView.setVisibility(View.VISIBLE);
													imageView.setImageBitmap(bitmap1);
												}
												// done is called once per waiting view, so with
												// several views it runs several times with the same
												// bitmap.
												if (done != null)
													done.call(bitmap1);
											}
										}

										inProgress.remove(url);
									}
								}
							};
						} finally {
							JsonRpc.finishResponse(response);
						}
					} catch (final Exception e) {
						e.printStackTrace();
						synchronized (inProgress) {
							inProgress.remove(url);
						}
					}
					if (done != null)
						return new Runnable() {
							@Override
							public void run() {
								done.call(null);
							}
						};
					else
						return null;
				}
			}.execute();
		}
	}

	public static Bitmap peekImage(final String url) {
		return cache.get(url);
	}
}
