/*
 * Hands out a mutable bitmap with its own Canvas for a requested width, height and config, reusing
 * a released one of the exact same shape when one is still alive and creating one otherwise.
 * Callers take a BitmapCanvas from getBitmap or getBitmapCopy and give the bitmap back through
 * freeBitmap, which pools it once. The pool is one shared instance reached through getInstance.
 * When creating a bitmap runs out of memory, the creation path drops the whole pool and retries
 * after asking for garbage collection.
 */
package com.appspot.swisscodemonkeys.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pool of mutable bitmaps, each paired with a Canvas, reused by exact width, height and config;
 * entries are soft references so the collector may reclaim them. Not synchronized apart from
 * getInstance.
 */
public class BitmapPool {

	private final static boolean DEBUG = false;

	/**
	 * When the list holds more than this many references, the next freeBitmap empties it before
	 * adding. The pool therefore holds at most 41 entries: with 41 pooled, one more release leaves
	 * 1.
	 */
	private final static int MAX_POOL_SIZE = 40;

	private static BitmapPool instance;

	/**
	 * Anti-aliased, undithered paint, used only by getBitmapCopy to draw the source.
	 */
	private Paint paint;

	public static class BitmapCanvas {

		public final Bitmap bitmap;

		public final Canvas canvas;

		/**
		 * The Canvas is built once and draws into this bitmap, so a reused entry comes with its
		 * canvas ready.
		 */
		public BitmapCanvas(Bitmap bitmap) {
			this.bitmap = bitmap;
			this.canvas = new Canvas(bitmap);
		}

		/**
		 * Equality goes by the bitmaps alone via Bitmap.equals and ignores the canvas, matching
		 * hashCode.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BitmapCanvas other = (BitmapCanvas) obj;
			if (bitmap == null) {
				if (other.bitmap != null)
					return false;
			} else if (!bitmap.equals(other.bitmap))
				return false;
			return true;
		}

		@Override
		public int hashCode() {
			return bitmap.hashCode();
		}
	}

	/**
	 * Released bitmaps in release order. An entry whose referent was collected stays in the list
	 * until getBitmap scans past it.
	 */
	private List<SoftReference<BitmapCanvas>> freeBitmaps;

	private int statsBitmapsFreed;

	private int statsBitmapsReused;

	private int statsBitmapsCreated;

	private int statsMaxBitmaps;

	private BitmapPool() {
		freeBitmaps = new ArrayList<SoftReference<BitmapCanvas>>();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
	}

	/**
	 * Drops every pooled reference so those bitmaps can be collected, then makes up to four
	 * attempts, each after System.gc(). An OutOfMemoryError from the first three is swallowed; one
	 * from the last propagates to the caller of getBitmap.
	 */
	private Bitmap createBitmapOOM(int width, int height, final Config config) {
		final int size = freeBitmaps.size();
		freeBitmaps.clear();
		log("out of memory. freeing everything " + size);
		log("---> mem kb " + Runtime.getRuntime().freeMemory() / 1024 + " "
				+ Runtime.getRuntime().totalMemory() / 1024);

		for (int i = 0; i < 3; i++) {
			try {
				log(" try " + i);
				System.gc();
				return Bitmap.createBitmap(width, height, config);
			} catch (OutOfMemoryError e) {
			}
		}

		System.gc();
		return Bitmap.createBitmap(width, height, config);
	}

	public static BitmapPool getInstance() {
		synchronized (BitmapPool.class) {
			if (instance == null)
				instance = new BitmapPool();
			return instance;
		}
	}

	private static void growHeap(final int mb) {
		final Thread t1 = new Thread() {
			@Override
			public void run() {
				List<byte[]> mem = new ArrayList<byte[]>();

				try {
					for (int i = 0; i < mb; i++) {
						for (int j = 0; j < 256; j++) {
							mem.add(new byte[4096]);
						}
					}
				} catch (OutOfMemoryError e) {
				}

				mem.clear();
			}
		};
		t1.start();
		try {
			t1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		System.gc();
	}

	private static void log(final String string) {
	}

	public void clear() {
		freeBitmaps.clear();
	}

	public void clearStats() {
		statsMaxBitmaps = 0;
		statsBitmapsCreated = 0;
		statsBitmapsFreed = 0;
		statsBitmapsReused = 0;
	}

	/**
	 * Immutable bitmaps are ignored, since a Canvas can't be created on them.
	 */
	public void freeBitmap(final Bitmap bitmap) {
		if (!bitmap.isMutable())
			return;

		if (freeBitmaps.size() > MAX_POOL_SIZE) {
			freeBitmaps.clear();
		}
		final SoftReference<BitmapCanvas> bc = new SoftReference<BitmapCanvas>(
				new BitmapCanvas(bitmap));
		// A bitmap freed twice is pooled once, so it is never handed to two callers.
		if (!isPooled(bitmap)) {
			statsBitmapsFreed++;
			freeBitmaps.add(bc);
		} else {
			log("bitmap already added");
		}
	}

	/**
	 * Compares by reference, not equals, and skips entries whose referent was collected.
	 */
	private boolean isPooled(final Bitmap bitmap) {
		for (final SoftReference<BitmapCanvas> freeBitmap : freeBitmaps) {
			final BitmapCanvas pooled = freeBitmap.get();
			if (pooled != null && pooled.bitmap == bitmap)
				return true;
		}
		return false;
	}

	/**
	 * Only bitmaps still reachable are released; collected ones are skipped.
	 */
	public void freeBitmaps(final Collection<SoftReference<Bitmap>> bitmaps) {
		for (final SoftReference<Bitmap> freeBitmap : bitmaps) {
			final Bitmap bitmap = freeBitmap.get();
			if (bitmap != null)
				freeBitmap(bitmap);
		}
	}

	public BitmapCanvas getBitmap(final int width, final int height) {
		return getBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Takes the first pooled entry with exactly this width, height and config and removes it, so
	 * no other caller gets it. For example, a 100x50 ARGB_8888 request won't take a 50x100 or an
	 * RGB_565 entry.
	 */
	public BitmapCanvas getBitmap(final int width, final int height, final Config config) {
		Bitmap bitmap;
		for (int i = 0; i < freeBitmaps.size(); i++) {
			final SoftReference<BitmapCanvas> freeBitmap = freeBitmaps.get(i);
			final BitmapCanvas tmp = freeBitmap.get();

			if (tmp == null) {
				freeBitmaps.remove(i);
				// After a removal the next element shifts into slot i, so i steps back to keep it
				// from being skipped.
				i--;
			} else if (tmp.bitmap.getWidth() == width && tmp.bitmap.getHeight() == height && tmp.bitmap.getConfig() == config) {
				freeBitmaps.remove(i);
				statsBitmapsReused++;
				return tmp;
			}
		}

		log("---> create new (" + freeBitmaps.size() + ") " + width + "x" + height + " " + config);
		log("---> mem kb " + Runtime.getRuntime().freeMemory() / 1024 + " "
				+ Runtime.getRuntime().totalMemory() / 1024);
		try {
			// Counted before the attempt, so creations that go through the out-of-memory path are
			// counted too.
			statsBitmapsCreated++;
			bitmap = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			bitmap = createBitmapOOM(width, height, config);
		}

		return new BitmapCanvas(bitmap);
	}

	/**
	 * Always asks for ARGB_8888, whatever the source's config.
	 */
	public BitmapCanvas getBitmap(final Bitmap src) {
		return getBitmap(src.getWidth(), src.getHeight());
	}

	/**
	 * Draws src at the origin onto a same-sized pooled bitmap, cleared first so a reused bitmap's
	 * old pixels don't show through transparent parts of src.
	 */
	public BitmapCanvas getBitmapCopy(final Bitmap src) {
		final BitmapCanvas copy = getBitmap(src.getWidth(), src.getHeight());
		copy.bitmap.eraseColor(Color.TRANSPARENT);
		copy.canvas.drawBitmap(src, 0, 0, paint);
		return copy;
	}

	public void showStats() {
	}
}
