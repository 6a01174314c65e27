/*
 * Loads the image named by the launching Intent's data Uri in onCreate and cancels at once when it
 * cannot be read or decoded. The bitmap field is the shared state: the rotate button replaces it
 * with ImageUtil.rotate's result, and save later crops whatever it holds at that moment. Discard
 * and a failed write both end with RESULT_CANCELED, and every path through save finishes the
 * activity.
 */
package com.appspot.swisscodemonkeys.pickup.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.appspot.swisscodemonkeys.image.ImageUtil;
import com.appspot.swisscodemonkeys.pickup.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the image of the data Uri, lets the user rotate it, and on save writes
 * its centre, cut to the aspect aspectX:aspectY and scaled to outputX x outputY, as JPEG to
 * MediaStore.EXTRA_OUTPUT. The result Intent's action is the output Uri.
 */
public class CropImage extends Activity {
	private Bitmap bitmap;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		image = (ImageView) findViewById(R.id.image);
		try {
			// Any exception from opening, decoding or closing is caught and treated the same as an
			// undecodable stream.
			InputStream in = getContentResolver().openInputStream(getIntent().getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			bitmap = null;
		}
		// BitmapFactory.decodeStream returns null for data it cannot decode, so both failure paths
		// meet here.
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		image.setImageBitmap(bitmap);
		findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each click feeds the current bitmap back in, so successive rotations build on
				// each other and save crops the latest one.
				bitmap = ImageUtil.rotate(bitmap, 90);
				image.setImageBitmap(bitmap);
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		Bundle extras = getIntent().getExtras();
		// With no extras, outputX and outputY default to the bitmap's size and the aspect defaults
		// to them, so the crop covers the whole image.
		int outputX = extras.getInt("outputX", bitmap.getWidth());
		int outputY = extras.getInt("outputY", bitmap.getHeight());
		int aspectX = extras.getInt("aspectX", outputX);
		int aspectY = extras.getInt("aspectY", outputY);
		// the largest centred rectangle of the aspect
		int width = bitmap.getWidth();
		// Integer division truncates. For a 400x300 bitmap with aspect 1:1, height is 400, which
		// exceeds 300, so height becomes 300 and width 300; the crop then starts at
		// x=(400-300)/2=50, y=0.
		int height = width * aspectY / aspectX;
		if (height > bitmap.getHeight()) {
			height = bitmap.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
				(bitmap.getHeight() - height) / 2, width, height);
		// When "scale" is false the crop keeps its own size, and outputX and outputY only shape
		// the default aspect.
		if (extras.getBoolean("scale", true)) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		Uri output = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		try {
			OutputStream out = getContentResolver().openOutputStream(output);
			cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			// The result Intent carries the output Uri's string as its action, not as data.
			setResult(RESULT_OK, new Intent(output.toString()));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
