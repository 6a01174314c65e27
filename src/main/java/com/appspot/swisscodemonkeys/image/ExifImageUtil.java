/*
 * Corrects the rotation of a bitmap loaded from a file Uri by reading the image file's Exif
 * orientation tag and rotating to match. It plugs into the base class's rotation handling for the
 * file scheme.
 */
package com.appspot.swisscodemonkeys.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class ExifImageUtil extends ImageUtil {
	protected ExifImageUtil(Context ctx) {
		super(ctx);
	}

	/**
	 * Convert EXIF orientation into degrees (0/90/180/270).
	 * 
	 * @param orientation
	 *            - EXIF orientation
	 * @return degrees
	 */
	public static int exifOrientationToDegrees(int orientation) {
		// Exif values 6, 3 and 8 map to 90, 180 and 270 degrees; every other value, including the
		// normal value 1, gives 0, meaning no rotation.
		if (orientation == 6) {
			return 90;
		} else if (orientation == 3) {
			return 180;
		} else if (orientation == 8) {
			return 270;
		}
		return 0;
	}

	@Override
	protected Bitmap fixRotationFile(Bitmap bitmap, Uri uri) {
		try {
			// Reads the Uri's path as a local file path, so this only works for file Uris.
			ExifInterface exif = new ExifInterface(uri.getPath());
			// A missing tag defaults to normal, which maps to 0 and leaves the bitmap untouched.
			int exifOrientation = exif.getAttributeInt("Orientation",
					ExifInterface.ORIENTATION_NORMAL);

			int imageOrientation = exifOrientationToDegrees(exifOrientation);
			if (imageOrientation != 0) {
				bitmap = rotate(bitmap, imageOrientation);
			}
		} catch (IOException ex) {
			// No exif info.
			Log.i("", "Error reading Exif information, probably not a jpeg.");
		}
		return bitmap;
	}
}
