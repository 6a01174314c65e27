/*
 * Checks TextureUtil's sizing: makePower2Bitmap rounds each side up to a power of two no larger
 * than the limit, and createStretchedTexture is run against a GL11 proxy that records the crop
 * rectangle and hands back a texture id.
 */
package com.appspot.swisscodemonkeys.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import org.junit.Test;
import org.junit.runner.RunWith;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class TextureUtilTest {

	@Test
	public void texturesArePowersOfTwoWithinTheLimit() {
		// 300 rounds up to 512 and 200 to 256.
		Bitmap small = TextureUtil.makePower2Bitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 1024);
		assertEquals(512, small.getWidth());
		assertEquals(256, small.getHeight());
		// 2048 exceeds the 1024 limit, so the width ends at 1024 and the height at 512, not the
		// 1024 that 1000 alone would round to.
		Bitmap big = TextureUtil.makePower2Bitmap(Bitmap.createBitmap(2048, 1000, Bitmap.Config.ARGB_8888), 1024);
		assertEquals(1024, big.getWidth());
		assertEquals(512, big.getHeight());
	}

	@Test
	public void aStretchedTextureKeepsTheRatioAndCropsUpsideDown() {
		final int[] crop = new int[4];
		// The proxy copies the four crop ints passed to glTexParameteriv, writes id 7 into
		// glGenTextures' array, and returns 0 from int methods and null otherwise.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTexParameteriv")) {
						System.arraycopy((int[]) args[2], 0, crop, 0, 4);
					} else if (method.getName().equals("glGenTextures")) {
						((int[]) args[1])[0] = 7;
					}
					return method.getReturnType() == int.class ? 0 : null;
				});
		TextureUtil.Texture t = TextureUtil.createStretchedTexture(gl, Bitmap.createBitmap(300, 200,
				Bitmap.Config.ARGB_8888), 1024);
		assertEquals(7, t.textureId);
		assertEquals(1f, t.width, 0f);
		assertEquals(200 / 300f, t.height, 1e-6f);
		// The crop starts at row 256 with height -256, covering the 512x256 texture upside down.
		assertArrayEquals(new int[] { 0, 256, 512, -256 }, crop);
	}
}
