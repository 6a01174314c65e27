/*
 * Exercises the image helpers under Robolectric: ImageDownloader fetching pictures from the
 * backend service, the generic CachedDownloader, the LRU Cache, ImageCache's icon bookkeeping,
 * BitmapPool reuse, and ImageUtil loading and saving through a ContentProvider registered as the
 * media store. The jpeg helper supplies solid-green JPEG bytes of a chosen size to every test that
 * needs an encoded image. The download test switches the StandIns outage flag on and back off. The
 * pool test clears the shared singleton pool first, so leftovers from other tests cannot satisfy
 * its requests.
 */
package com.appspot.swisscodemonkeys.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;


import com.appspot.swisscodemonkeys.client.Ratings;
import com.appspot.swisscodemonkeys.client.RatingsService;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import standin.StandIns;
import testing.AppTest;

/**
 * Native graphics make compress, decode and bitmap sizes behave as on a device, and the width and
 * height checks below depend on that.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLibraryTest extends AppTest {

	/**
	 * Encodes a width by height bitmap as JPEG at quality 90; the uniform green fill keeps the
	 * output small while still decoding to the given size.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void imageDownloaderShowsAnImageHidesOnNotFoundAndServesTheCacheAfter() {
		RatingsService service = service();
		service.uploadImage(Ratings.Image.newBuilder().setContent(ByteString.copyFrom(jpeg(40, 30)))
				.setContentType(Ratings.Image.ContentType.JPEG).build());
		// After the upload, profile 0's image URL is relative, so it is resolved against the
		// backend base taken from the system property.
		String url = System.getProperty("app-backend.example") + service.loadProfile(0).getImageUrl();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		final List<Bitmap> done = new ArrayList<Bitmap>();
		ImageDownloader.downloadImage(view, url, done::add);
		waitFor(() -> !done.isEmpty());
		// A width of 40 shows the callback got the decoded picture at full size, not a thumbnail.
		assertEquals(40, done.get(0).getWidth());
		assertEquals(View.VISIBLE, view.getVisibility());
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader.downloadImage(again, url, done::add);
		// No wait is needed here: a second request for a loaded URL is answered at once with the
		// very same Bitmap instance from the cache.
		assertSame(done.get(0), done.get(1));

		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		// A URL the server cannot find must hide the view.
		ImageDownloader.downloadImage(missing, url + "-gone");
		waitFor(() -> missing.getVisibility() == View.GONE);
		ImageView missingAgain = new ImageView(RuntimeEnvironment.getApplication());
		ImageDownloader.downloadImage(missingAgain, url + "-gone");
		// Checked without waiting, so a failed URL is remembered and later views are hidden
		// immediately.
		assertEquals(View.GONE, missingAgain.getVisibility());

		StandIns.setDown(true);
		// The view may be null; during the outage the callback is still called, with null, which
		// becomes done.get(2).
		ImageDownloader.downloadImage(null, url + "?after-outage", done::add);
		waitFor(() -> done.size() == 3);
		StandIns.setDown(false);
		ImageView afterOutage = new ImageView(RuntimeEnvironment.getApplication());
		// The same URL is fetched again once the server is back, so a failure during the outage
		// does not stick; done.get(3) holds the 40-pixel picture.
		ImageDownloader.downloadImage(afterOutage, url + "?after-outage", done::add);
		waitFor(() -> done.size() == 4);
		assertNull(done.get(2));
		assertEquals(40, done.get(3).getWidth());

		final List<Bitmap> first = new ArrayList<Bitmap>(), second = new ArrayList<Bitmap>();
		ImageDownloader.downloadImage(null, url + "?twice", first::add);
		ImageDownloader.downloadImage(null, url + "?twice", second::add);
		waitFor(() -> !second.isEmpty());
		// Two requests for one URL in flight at once each get exactly one callback.
		assertEquals(1, first.size());
		ImageDownloader.downloadImage(null, System.getProperty("jokes.example") + "/json_cats", first::add);
		waitFor(() -> first.size() == 2);
		// The response here is JSON rather than an image, so decoding fails and the callback gets
		// null.
		assertNull(first.get(1));
	}

	@Test
	public void downloadersFetchEachUrlOnceAndCallBackOnTheirThread() {
		final List<String> fetched = new ArrayList<String>();
		// The download override counts each fetch, returns null for URLs ending in "bad" and
		// throws for "throws", which covers the success, null-result and exception paths.
		CachedDownloader<String> downloader = new CachedDownloader<String>(2) {
			@Override
			protected String download(String url) {
				// download may run off the main thread while the test reads the list, so the list
				// is guarded.
				synchronized (fetched) {
					fetched.add(url);
				}
				if (url.equals("throws"))
					throw new IllegalStateException("unreadable");
				return url.endsWith("bad") ? null : "data of " + url;
			}
		};
		final List<String> results = new ArrayList<String>();
		Downloader.Request<String> request = new Downloader.Request<String>() {
			public void onSuccess(String url, String object) {
				// Every success callback must arrive on the main looper, whichever thread
				// downloaded.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				results.add(object);
			}

			public void onFailure(String url) {
				results.add("failed " + url);
			}
		};
		downloader.downloadObject("a", request);
		downloader.downloadObject("a", request);
		downloader.downloadObject("bad", request);
		waitFor(() -> results.size() == 3);
		// Two fetches for three requests: the repeated "a" was downloaded only once.
		assertEquals(2, fetched.size());
		assertTrue(results.contains("failed bad"));
		downloader.downloadObject("a", request);
		// A cached URL is answered synchronously, since results.get(3) is read right after the
		// call without waiting.
		assertEquals("data of a", results.get(3));
		assertEquals(2, fetched.size());
		downloader.downloadObject("throws", request);
		// An exception from download is reported through onFailure like a null result.
		waitFor(() -> results.contains("failed throws"));
	}

	@Test
	public void cacheEvictsTheLeastRecentlyUsedPastItsSize() {
		// With room for two entries: reading "a" after putting "a" and "b" makes "b" the oldest,
		// so putting "c" evicts "b" and keeps "a".
		Cache<String, String> cache = new Cache<String, String>(2);
		cache.put("a", "1");
		cache.put("b", "2");
		cache.get("a");
		cache.put("c", "3");
		assertEquals("1", cache.get("a"));
		assertNull(cache.get("b"));
		assertTrue(cache.containsKey("c"));
	}

	@Test
	public void imageCacheListsMissingIconsUntilTheyAreInFlightOrLoaded() {
		ImageCache icons = new ImageCache();
		// A miss returns null and files the request under its key in getIconsToFetch.
		assertNull(icons.requestFromIconCache("x", "req-x"));
		assertEquals("req-x", icons.getIconsToFetch().get("x"));
		// putInFlight returns false when it first marks the key and true when the key is already
		// in flight.
		assertFalse(icons.putInFlight("x"));
		assertTrue(icons.putInFlight("x"));
		// An icon in flight no longer counts as missing.
		assertFalse(icons.hasMissingIcons());
		assertTrue(icons.isInFlight("x", System.currentTimeMillis()));
		// The in-flight mark counts at the current time but has lapsed 31 seconds later.
		assertFalse(icons.isInFlight("x", System.currentTimeMillis() + 31000));
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		icons.putIconCache("x", b);
		assertSame(b, icons.requestFromIconCache("x", "req-x"));
		assertFalse(icons.hasMissingIcons());
	}

	@Test
	public void bitmapPoolHandsBackAFreedBitmapOfTheSameSizeAndConfig() {
		BitmapPool pool = BitmapPool.getInstance();
		// The pool is a process-wide singleton, so it is cleared before counting on what it hands
		// out.
		pool.clear();
		Bitmap freed = pool.getBitmap(20, 10).bitmap;
		pool.freeBitmap(freed);
		// A freed 20x10 bitmap is not reused for another config or for the swapped 10x20 size.
		assertNotSame(freed, pool.getBitmap(20, 10, Bitmap.Config.RGB_565).bitmap);
		assertNotSame(freed, pool.getBitmap(10, 20).bitmap);
		assertSame(freed, pool.getBitmap(20, 10).bitmap);
		// The freed bitmap is handed out once only; the next 20x10 request gets a fresh one.
		assertNotSame(freed, pool.getBitmap(20, 10).bitmap);
	}

	/** The device's media store: rows with an orientation, kept as files. */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		/**
		 * A row's id is its 1-based position here, the number insert appends to the Uri.
		 */
		final List<android.content.ContentValues> rows = new ArrayList<android.content.ContentValues>();

		public boolean onCreate() {
			return true;
		}

		private File file(Uri uri) {
			// Each row's bytes live in a cache-dir file named after the Uri's last path segment,
			// that is, the row number.
			return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
		}

		public Uri insert(Uri uri, android.content.ContentValues values) {
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		public android.database.Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			// Turns the row number back into a list index and answers with only the first
			// projected column; a non-numeric last segment throws NumberFormatException.
			c.addRow(new Object[] { rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).get(projection[0]) });
			return c;
		}

		public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/** A scanned file keeps its file Uri. */
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			return new android.os.Bundle();
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void imageUtilLoadsBoundedTurnsAndSavesIntoTheMediaStore() throws Exception {
		// Registered under the "media" authority, so the MediaStore Uris below reach this
		// provider.
		MediaStoreProvider media = org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// ImageUtil is created from a running EditProfile activity.
		ImageUtil util = ImageUtil.create(org.robolectric.Robolectric.buildActivity(
				com.appspot.swisscodemonkeys.pickup.EditProfile.class).setup().get());
		Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		android.content.ContentValues turned90 = new android.content.ContentValues();
		turned90.put("orientation", 90);
		Uri big = RuntimeEnvironment.getApplication().getContentResolver().insert(images, turned90);
		try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(big)) {
			out.write(jpeg(3000, 1500));
		}
		// The orientation column of 90 swaps the sides, and the 3000 long side comes back as 1000,
		// within the 1024 bound: 500 wide by 1000 high.
		Bitmap loaded = util.loadBitmap(big, 1024);
		assertEquals(500, loaded.getWidth());
		assertEquals(1000, loaded.getHeight());

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg(60, 40));
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		// EXIF orientation 6 asks for a 90-degree turn, so the 60x40 file loads as 40x60.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		Bitmap exifTurned = util.loadBitmap(Uri.fromFile(photo), 1024);
		assertEquals(40, exifTurned.getWidth());
		assertEquals(60, exifTurned.getHeight());

		Uri saved = Uri.parse(util.saveImage(exifTurned, 90, "saved"));
		// Row 0 is the test's own insert, so the saved image is row 1.
		assertEquals("image/jpeg", media.rows.get(1).getAsString("mime_type"));
		Bitmap back = BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(saved));
		assertEquals(40, back.getWidth());
	}
}
