/*
 * Helps an Android activity pick, capture, decode, rotate, save and crop images. Launcher methods
 * start activities with the GET_IMAGE, TAKE_PHOTO and CROP request codes, so the context must be
 * an Activity. getImageFromIntentParameters resolves the returned Uri, and loadBitmap decodes it
 * scaled down and then rotates it through fixRotation, using the MediaStore orientation or the
 * file's Exif data. Saves write JPEG through MediaStore inserts. Profile images all go to one Uri
 * cached in cropImage, which saveBitmapAndCrop then passes to the crop activity as its output.
 */
package com.appspot.swisscodemonkeys.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import cmn.Callable1;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtil {
	/**
	 * Request codes for startActivityForResult; the activity's result handler tells the picker,
	 * camera and crop results apart by them.
	 */
	public static final int GET_IMAGE = 100;
	public static final int TAKE_PHOTO = 101;
	public static final int CROP = 102;
	static final public String IMAGE_JPEG = "image/jpeg";
	public static final String INTENT_PARAM_APP_NAME = "appName";
	public final static String CROP_ERROR = "Error cropping image, do you have an SD card with enough free space installed?";
	private final static CompressFormat IMAGE_FORMAT = CompressFormat.JPEG;
	private final static String IMAGE_FORMAT_SUFFIX = ".jpg";
	private final static int IMAGE_QUALITY = 95;
	/**
	 * Cast to Activity by every method that starts an activity or posts to the UI thread.
	 */
	protected final Context context;
	/**
	 * Created lazily by getProfileImageUri and reused for every later profile save and crop
	 * output.
	 */
	private Uri cropImage = null;
	/**
	 * kk is the hour as 1 to 24; dots separate the time parts in names from
	 * createFilenameWithoutPath.
	 */
	DateFormat format = new SimpleDateFormat("yyyy-MM-dd kk.mm.ss");

	protected ImageUtil(Context ctx) {
		context = ctx;
	}

	/** Make sure the image is <= maxSize in width and height. */
	public static void configureOptions(Options options, int maxSize) {
		int imageScale = 1;
		// Ceiling division per axis: outWidth 3000, outHeight 2000 and maxSize 1024 give 3 and 2,
		// so inSampleSize becomes 3.
		imageScale = Math.max(imageScale, (options.outWidth + maxSize - 1)
				/ maxSize);
		imageScale = Math.max(imageScale, (options.outHeight + maxSize - 1)
				/ maxSize);
		options.inSampleSize = imageScale;
		// Switches the options from a bounds-only pass to a real decode; outWidth and outHeight
		// must already be filled by an earlier bounds decode.
		options.inJustDecodeBounds = false;
	}

	public static ImageUtil create(Context context) {
		try {
			// Build.VERSION.SDK is the API level as a string; if it cannot be parsed, the plain
			// class is used.
			if (Integer.parseInt(Build.VERSION.SDK) >= 6) {
				// ExifImageUtil reads the Exif rotation of image files.
				return new ExifImageUtil(context);
			}
		} catch (NumberFormatException e) {
		}
		return new ImageUtil(context);
	}

	/**
	 * Tries three sources in order: the data Uri, the "uri" extra, then EXTRA_STREAM. The first
	 * non-null one wins, and null comes back if none is present.
	 */
	public static Uri getUriFromIntentParameters(Intent data) {
		final Bundle extras = data.getExtras();
		Uri uri = data.getData();
		if (uri != null) {
			Log.w("data", uri.toString());
		}
		if (uri == null && extras != null && extras.containsKey("uri")) {
			uri = data.getExtras().getParcelable("uri");
			Log.w("uri", uri.toString());
		}
		if (uri == null && extras != null
				&& extras.containsKey(Intent.EXTRA_STREAM)) {
			uri = data.getExtras().getParcelable(Intent.EXTRA_STREAM);
			Log.w("extra", uri.toString());
		}
		return uri;
	}

	/**
	 * Rotates about the bitmap's centre, so 90 or 270 degrees swaps width and height. When a new
	 * bitmap is returned, the input has been recycled and must not be used again. If memory runs
	 * out, the input comes back unchanged.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m
				.setRotate(degrees, (float) bitmap.getWidth() / 2,
						(float) bitmap.getHeight() / 2);
		final boolean isMutable = bitmap.isMutable();
		try {
			Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			// A mutable input comes back as a mutable bitmap of the rotated size.
			if (isMutable) {
				Bitmap b3 = Bitmap.createBitmap(b2.getWidth(), b2
						.getHeight(), bitmap.getConfig());
				Canvas c = new Canvas(b3);
				c.drawBitmap(b2, 0, 0, null);
				b2.recycle();
				b2 = b3;
			}
			// createBitmap can return the same instance, and it must not be recycled in that case.
			if (bitmap != b2) {
				bitmap.recycle();
				bitmap = b2;
			}
		} catch (OutOfMemoryError ex) {
			// We have no memory to rotate. Return the original bitmap.
		}

		return bitmap;
	}

	private void scanFile(String filename, String mimeType) {
		// The client needs the connection before connect, because its callbacks call scanFile and
		// disconnect on it.
		ConnectionClient client = new ConnectionClient(filename, mimeType);
		MediaScannerConnection conn = new MediaScannerConnection(context, client);
		client.setMediaScannerConnection(conn);
		conn.connect();
	}

	/**
	 * DATE_TAKEN is the current time in milliseconds; latitude and longitude are added only when
	 * loc is non-null.
	 */
	public ContentValues createDefaultValues(String name, String description,
			Location loc) {
		ContentValues values = new ContentValues();
		values.put(ImageColumns.DISPLAY_NAME, name);
		values.put(ImageColumns.DESCRIPTION, description);
		values.put(ImageColumns.MIME_TYPE, IMAGE_JPEG);
		values.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
		values.put(ImageColumns.TITLE, name);
		if (loc != null) {
			values.put(ImageColumns.LATITUDE, loc.getLatitude());
			values.put(ImageColumns.LONGITUDE, loc.getLongitude());
		}
		return values;
	}

	public String createFilename(String directory, String prefix) {
		// directory is joined to the storage root with no separator, so it needs leading and
		// trailing slashes. For example, "/Pics/" and prefix "img_" give root +
		// "/Pics/img_<timestamp>.jpg".
		String currentDir = Environment.getExternalStorageDirectory()
				+ directory;
		File dirFile = new File(currentDir);
		// An existing directory is fine here; the result of mkdirs is not checked.
		dirFile.mkdirs();

		final String filename = currentDir + prefix + createFilenameWithoutPath();
		return filename;
	}

	public OutputStream createFilenameDefaultFolder(String name)
			throws FileNotFoundException {
		return createFilenameDefaultFolder(name, "Camera Pro");
	}

	public OutputStream createFilenameDefaultFolder(String name, String folder)
			throws FileNotFoundException {
		// The name gets the current milliseconds appended, so repeated calls with the same name
		// produce different files.
		String filename = name + String.valueOf(System.currentTimeMillis())
				+ IMAGE_FORMAT_SUFFIX;

		ContentValues values = new ContentValues();
		values.put(ImageColumns.DISPLAY_NAME, filename);
		values.put(ImageColumns.DESCRIPTION, folder);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.TITLE, folder);
		values.put(ImageColumns.BUCKET_DISPLAY_NAME, folder);
		File apppath = new File(Environment.getExternalStorageDirectory(),
				folder);
		// The file path is <storage root>/<folder>/<filename>. The stream opened for the new row
		// belongs to the caller, who must close it.
		values.put(ImageColumns.DATA, apppath.toString() + "/" + filename);
		Uri uri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		OutputStream os = context.getContentResolver().openOutputStream(uri);
		return os;
	}

	public String createFilenameWithoutPath() {
		final String filename = format.format(new Date())
				+ IMAGE_FORMAT_SUFFIX;
		return filename;
	}

	public OnClickListener createLoadImageClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadImageActivity();
			}
		};
	}

	public OnClickListener createTakePhotoClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhotoActivity();
			}
		};
	}

	/**
	 * Invokes the Crop activity with the given image.
	 * 
	 * @param image
	 * @param width
	 *            - output width and aspect
	 * @param height
	 *            - output height and aspect
	 */
	public void cropBitmap(Uri image, int width, int height) throws Exception {
		final Intent intent = new Intent();
		intent.setClassName(context,
				"com.appspot.swisscodemonkeys.pickup.crop.CropImage");

		intent.setData(image);
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("scale", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, getProfileImageUri());

		((Activity) context).startActivityForResult(intent, CROP);
	}

	/**
	 * For content Uris, the MediaStore ORIENTATION column, in degrees, drives the rotation, and a
	 * null or empty cursor leaves the bitmap as is. File Uris go to fixRotationFile; other schemes
	 * are returned unchanged.
	 */
	protected Bitmap fixRotation(Bitmap bitmap, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme.equals("content")) {
			String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
			Cursor cursor = context.getContentResolver().query(uri, projection,
					null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null)
					cursor.close();
				return bitmap;
			}
			cursor.moveToFirst();
			int imageOrientation = cursor.getInt(0);
			cursor.close();
			if (imageOrientation != 0) {
				bitmap = rotate(bitmap, imageOrientation);
			}
		} else if (scheme.equals("file")) {
			bitmap = fixRotationFile(bitmap, uri);
		}
		return bitmap;
	}

	/**
	 * The base version cannot read Exif data and returns the bitmap unrotated.
	 */
	protected Bitmap fixRotationFile(Bitmap bitmap, Uri uri) {
		/* Overridden where Exif data can be read. */
		return bitmap;
	}

	public Bitmap getBitmapFromIntentParameters(Intent data) {
		final ImageInfo imageinfo = getImageFromIntentParameters(data);
		if (imageinfo == null)
			return null;
		return imageinfo.bitmap;
	}

	public ImageInfo getImageFromIntentParameters(Intent data) {
		final Bundle extras = data.getExtras();
		Bitmap bitmap = null;
		String filename = null;

		System.gc();

		// A bitmap passed directly in the "bitmap" extra takes precedence over any Uri. In that
		// case filename stays null.
		if (extras != null && extras.containsKey("bitmap")) {
			bitmap = data.getExtras().getParcelable("bitmap");
		} else {
			Uri uri = getUriFromIntentParameters(data);
			if (uri != null) {
				filename = uri.toString();
				Log.i("loading", filename);
				// Decodes to at most 1024 pixels per side; loadBitmap lowers the limit if memory
				// runs out.
				bitmap = loadBitmap(uri, 1024);
			}
		}
		// Returns null when neither source yields a bitmap, so callers must check for it.
		if (bitmap == null) {
			return null;
		}
		return new ImageInfo(bitmap, filename, data);
	}

	public Uri getProfileImageUri() throws Exception {
		// Inserted once per instance as a private MediaStore row. Every later profile save
		// overwrites the same entry.
		if (cropImage == null) {
			ContentValues values = new ContentValues();
			values.put(ImageColumns.TITLE, "Profile Icon");
			values.put(ImageColumns.BUCKET_ID, "UserProfileIcon");
			values.put(ImageColumns.BUCKET_DISPLAY_NAME, "UserProfileIcons");
			values.put(ImageColumns.IS_PRIVATE, 1);

			ContentResolver resolver = context.getContentResolver();
			cropImage = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI,
					values);
		}
		return cropImage;
	}

	public Bitmap loadBitmap(Uri uri, int sizeLimit) {
		Options options = new Options();

		// The first decode only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = null;

		// Free memory before decoding.
		System.gc();
		try {
			InputStream stream = context.getContentResolver().openInputStream(
					uri);
			BitmapFactory.decodeStream(stream, null, options);
			stream.close();
			// The first decode consumed the stream, so it is reopened for the real decode.
			stream = context.getContentResolver().openInputStream(uri);
			configureOptions(options, sizeLimit);
			bitmap = BitmapFactory.decodeStream(stream, null, options);
			stream.close();

			bitmap = fixRotation(bitmap, uri);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			// Try again with a smaller image...
			if (sizeLimit > 256) {
				return loadBitmap(uri, sizeLimit / 2);
			}
		}
		return bitmap;
	}

	/**
	 * Wraps the GET_CONTENT request in a chooser; the result arrives with request code GET_IMAGE.
	 */
	public void loadImageActivity() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		((Activity) context).startActivityForResult(Intent.createChooser(
				intent, "Get a Picture"), GET_IMAGE);
	}

	/**
	 * Saves the photo on a background thread, then starts the crop on the UI thread with the saved
	 * Uri. A failed save returns null, which skips the crop.
	 */
	public void saveBitmapAndCrop(final Bitmap photo, final int width,
			final int height) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return saveProfileImage(photo);
			}

			@Override
			protected void onPostExecute(String uri) {
				if (uri != null) {
					try {
						cropBitmap(Uri.parse(uri), width, height);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		task.execute();
	}

	/**
	 * filename only sets the display name and title; the file itself goes to Image/<millis>.jpg
	 * under the storage root. Returns the content Uri as a string, or null if any step throws.
	 */
	public String saveImage(Bitmap bitmap, int quality, String filename) {
		try {
			ContentValues values = createDefaultValues(filename, "Image", null);

			File apppath = new File(Environment.getExternalStorageDirectory(),
					"Image");
			values.put(ImageColumns.DATA, apppath.toString() + "/"
					+ String.valueOf(System.currentTimeMillis())
					+ IMAGE_FORMAT_SUFFIX);
			ContentResolver resolver = context.getContentResolver();
			Uri uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI,
					values);
			OutputStream stream = resolver.openOutputStream(uri);
			bitmap.compress(IMAGE_FORMAT, quality, stream);
			stream.close();
			// Asks the media scanner to index the written file.
			scanUri(uri, IMAGE_JPEG);
			return uri.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * The callback runs on the UI thread and receives null if saving failed.
	 */
	public void saveProfileBitmap(final Bitmap photo,
			final Callable1<String> urlWhenFinished) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				return saveProfileImage(photo);
			}

			@Override
			protected void onPostExecute(String uri) {
				urlWhenFinished.call(uri);
			}
		};

		task.execute();
	}

	/**
	 * Compresses at the fixed quality 95 into the shared profile Uri.
	 */
	protected String saveProfileImage(Bitmap bitmap) {
		try {
			Uri uri = getProfileImageUri();
			final OutputStream stream = context.getContentResolver()
					.openOutputStream(uri);
			bitmap.compress(IMAGE_FORMAT, IMAGE_QUALITY, stream);
			stream.close();

			return uri.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the filesystem path stored in the row's DATA column, starts a media scan of that
	 * path, and returns it.
	 */
	public String scanUri(Uri uri, String mimetype) {
		final Cursor cursor = context.getContentResolver().query(uri,
				new String[] { Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String filename = cursor.getString(0);
		cursor.close();
		scanFile(filename, mimetype);
		return filename;
	}

	/**
	 * Uses a fixed path at the storage root and deletes any earlier file there first, so a file
	 * present after the TAKE_PHOTO result was written by this capture. The path is returned so the
	 * caller can read it then.
	 */
	public String takePhotoActivity() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String filename = Environment.getExternalStorageDirectory()
				+ "/scm_pic.jpg";
		File file = new File(filename);
		try {
			file.delete();
		} catch (Exception e) {
		}

		Uri outPutFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
		((Activity) context).startActivityForResult(intent, TAKE_PHOTO);

		return filename;
	}

	/**
	 * filename holds the source Uri as a string, or null when the bitmap came from an extra.
	 */
	public static class ImageInfo {
		public final Intent intent;
		public final Bitmap bitmap;
		public final String filename;

		public ImageInfo(Bitmap bitmap, String filename, Intent intent) {
			this.intent = intent;
			this.bitmap = bitmap;
			this.filename = filename;

		}
	}

	/**
	 * Scans one file: the scan starts once connected, and the connection is closed after the scan
	 * completes, both posted to the UI thread.
	 */
	private class ConnectionClient implements MediaScannerConnectionClient {

		private final String file;
		private MediaScannerConnection mediaScannerConnection;
		private final String mimeType;

		public ConnectionClient(String file, String mimeType) {
			super();
			this.file = file;
			this.mimeType = mimeType;
		}

		@Override
		public void onMediaScannerConnected() {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mediaScannerConnection.scanFile(file, mimeType);
				}
			});
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mediaScannerConnection.disconnect();
				}
			});
		}

		public void setMediaScannerConnection(
				MediaScannerConnection mediaScannerConnection) {
			this.mediaScannerConnection = mediaScannerConnection;
		}

	}
}
