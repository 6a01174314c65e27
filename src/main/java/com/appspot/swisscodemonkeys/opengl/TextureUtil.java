/*
 * Loads drawable resources into OpenGL ES textures and frees them again. createTexture decodes a
 * resource with bitmapFromResource and passes it to createStretchedTexture. That method uses
 * makePower2Bitmap to scale the bitmap down to a maximum size and then stretch it to power-of-two
 * sides. It binds a new texture name through setupTexture and uploads the pixels. The returned
 * Texture keeps the GL name and the image's original aspect ratio, and freeTexture or freeTextures
 * delete the name and reset it to 0.
 */
package com.appspot.swisscodemonkeys.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class TextureUtil {
	private static final int MAX_DIMENSION = 1024;

	private TextureUtil() {
	}

	private static boolean isPower2(int x) {
		// Clears the lowest set bit, which leaves zero only when a single bit was set; for example
		// 512 & 511 is 0, while 300 & 299 is 296.
		return (x & (x - 1)) == 0;
	}

	public static Bitmap bitmapFromResource(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(
				resourceId);
		Bitmap bitmap;
		try {
			Options opts = new Options();
			// RGB_565 stores 16 bits per pixel and has no alpha channel, so any transparency in
			// the resource is lost.
			opts.inPreferredConfig = Config.RGB_565;
			bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
		} finally {
			// The stream is closed whether or not decoding throws; a failure while closing is
			// swallowed so that it cannot hide the decoded bitmap.
			try {
				inputStream.close();
			} catch (IOException e) {
				// Ignored
			}
		}
		return bitmap;
	}

	public static Texture createStretchedTexture(GL10 gl, Bitmap image,
			int maxDimension) {
		Texture ret = new Texture();
		// Width and height are normalised so the longer side is 1: a 300x200 image gives ratio
		// 1.5, width 1 and height about 0.667.
		ret.ratio = image.getWidth() / (float) image.getHeight();
		if (ret.ratio < 1) {
			ret.width = ret.ratio;
			ret.height = 1;
		} else {
			ret.width = 1;
			ret.height = 1 / ret.ratio;
		}
		Bitmap texture = makePower2Bitmap(image, maxDimension);
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);
		ret.textureId = temp[0];
		// The new name must be bound before texImage2D, because the upload goes to whatever
		// texture is currently bound.
		setupTexture(gl, ret.textureId);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		// The crop rectangle starts at the top row and has a negative height, which flips the
		// image vertically for GL_TEXTURE_CROP_RECT_OES drawing. It spans the whole power-of-two
		// bitmap, so the stretched image fills it. This needs gl to also implement GL11.
		int[] crop = new int[] { 0, texture.getHeight(), texture.getWidth(),
				-texture.getHeight() };
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
		int error = gl.glGetError();
		if (error != 0) {
			Log.e("", "Texture Load GLError: " + error);
		}
		// GL keeps its own copy after the upload, so the scaled bitmap's memory is released here.
		texture.recycle();
		return ret;
	}

	public static Texture createTexture(Context context, GL10 gl, int resId) {
		return createStretchedTexture(gl, bitmapFromResource(context, resId),
				MAX_DIMENSION);
	}

	public static void freeTexture(GL10 gl, Texture texture) {
		// An id of 0 marks a texture that was never created or was already freed, so a second call
		// does nothing.
		if (texture.textureId != 0) {
			int[] temp = new int[1];
			temp[0] = texture.textureId;
			gl.glDeleteTextures(1, temp, 0);
			texture.textureId = 0;
		}
	}

	public static void freeTextures(GL10 gl, List<Texture> textures) {
		if (textures.size() > 0) {
			int[] temp = new int[textures.size()];
			int count = 0;
			for (Texture bg : textures) {
				if (bg.textureId != 0) {
					// Only non-zero ids are packed to the front of temp, and only the first count
					// entries are passed to glDeleteTextures.
					temp[count++] = bg.textureId;
					bg.textureId = 0;
				}
			}
			gl.glDeleteTextures(count, temp, 0);
		}
	}

	public static Bitmap makePower2Bitmap(Bitmap originalImage, int maxDimension) {
		if (originalImage.getWidth() > maxDimension
				|| originalImage.getHeight() > maxDimension) {
			// The longer side is scaled to exactly maxDimension and the aspect is kept; 2048x1024
			// with a limit of 1024 becomes 1024x512.
			float ratio = maxDimension
					/ (float) Math.max(originalImage.getWidth(),
							originalImage.getHeight());
			originalImage = Bitmap.createScaledBitmap(originalImage,
					(int) (ratio * originalImage.getWidth()),
					(int) (ratio * originalImage.getHeight()), true);
		}
		if (!isPower2(originalImage.getWidth())
				|| !isPower2(originalImage.getHeight())) {
			Log.i("",
					"not power 2 " + originalImage.getHeight() + " "
							+ originalImage.getWidth());

			// Each side is rounded up to the next power of two, and the aspect is not kept:
			// 300x200 gives log2 values of about 8.23 and 7.64, so the bitmap becomes 512x256.
			originalImage = Bitmap.createScaledBitmap(originalImage, 1 << (int) Math
					.ceil(Math.log(originalImage.getWidth()) / Math.log(2.0)),
					1 << (int) Math.ceil(Math.log(originalImage.getHeight())
							/ Math.log(2.0)), true);
			Log.i("",
					"now  " + originalImage.getHeight() + " "
							+ originalImage.getWidth());
		}
		return originalImage;
	}

	public static void setupTexture(GL10 gl, int textureId) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Minification uses nearest sampling and magnification uses linear sampling. Clamping
		// keeps edge texels from wrapping, and REPLACE draws texture colours unchanged. The
		// texture is left bound for the caller.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL11.GL_CLAMP_TO_EDGE);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);
	}

	public static class Texture {
		public int textureId;

		public float ratio;

		public float width;
		public float height;
	}
}
