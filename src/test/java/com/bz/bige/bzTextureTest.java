/*
 * Tests the texture class in a Robolectric-run game activity by making textures from images,
 * fonts, text, empty sizes and render targets, then checking their sizes, ids, pixels and recorded
 * GL calls. Each test launches a game through Engine and gets the renderer's texture from the
 * helper, which must run before any texture call.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class bzTextureTest {

	/** The texture that the renderer hands to native code when the surface is made. */
	private static bzTexture texture(BigeGameActivity game) throws InterruptedException {
		final bigeRenderer renderer = ((bigeGLSurfaceView) game.mGLView).mRenderer;
		// Surface creation is queued on the GL view's event queue, and Engine.sync comes before
		// the field is read, so the texture exists when it is returned.
		game.mGLView.queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
			}
		});
		Engine.sync(game.mGLView);
		return renderer.texture;
	}

	@Test
	public void imagesFromTheAssetsAndTheFilesFolderBecomeTextures() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		bzTexture texture = texture(game);

		texture.createFromImageFile("picture.png", false, true);
		// The 3x2 image is padded to the next powers of two, giving a 4x2 texture.
		assertEquals(Arrays.asList(3, 2, 4, 2), Arrays.asList(texture.getImageWidth(),
				texture.getImageHeight(), texture.getWidth(), texture.getHeight()));
		assertTrue(texture.hasBitmapAlpha());
		int fromAssets = texture.getTextureId();
		assertTrue(fromAssets > 0);

		InputStream in = game.getAssets().open("picture.png");
		// The asset is copied into the files folder, so the second load must find the image there
		// rather than among the assets.
		FileOutputStream out = new FileOutputStream(game.getFilesDir() + "/saved.png");
		out.write(in.readAllBytes());
		out.close();
		texture.createFromImageFile("saved.png", true, false);
		assertEquals(3, texture.getImageWidth());
		// A later load yields a larger id than the first, so each load makes a new texture.
		assertTrue(texture.getTextureId() > fromAssets);
	}

	@Test
	public void imageDataHoldsThePixels() throws Exception {
		bzTexture texture = texture(Engine.launch().get());
		assertNull(texture.getImageData("missing.png", true));
		byte[] data = texture.getImageData("picture.png", true);
		// 32 bytes: padded width 4 times height 2 times 4 bytes per pixel.
		assertEquals(4 * 2 * 4, data.length);
		// The first row: red, green, blue and the padding, in the RGBA or BGRA order of the host
		byte[] row = Arrays.copyOf(data, 16);
		// A byte of -1 is a full channel; the fourth pixel of the 4-wide row is padding, so it is
		// all zeros.
		assertTrue(Arrays.toString(row), Arrays.equals(row, new byte[] {-1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, 0, 0, 0, 0})
				|| Arrays.equals(row, new byte[] {0, 0, -1, -1, 0, -1, 0, -1, -1, 0, 0, -1, 0, 0, 0, 0}));
	}

	@Test
	public void fontTextAndEmptyTexturesAreMade() throws Exception {
		bzTexture texture = texture(Engine.launch().get());
		texture.createFont("", 20);
		int cell = texture.getMaxTextSizeY();
		assertTrue(texture.getMaxTextSizeX() > 1 && cell > 1);
		assertTrue(texture.getAlignHeight() < 0);
		// 'A' is 65: column 1, row 4
		assertTrue(texture.getFontSizeX(1, 4) > 0);
		assertEquals(cell - 1, texture.getFontSizeY(1, 4));
		assertEquals(texture.getMaxTextSizeX(), texture.getFontPosX(1, 4));
		// A glyph's cell starts at its column times the widest glyph and its row times the cell
		// height.
		assertEquals(cell * 4, texture.getFontPosY(1, 4));

		texture.initText("", 12, "hello\nworld", 100, 30, 17);
		// 100x30 pads to 128x32.
		assertEquals(Arrays.asList(100, 30, 128, 32), Arrays.asList(texture.getImageWidth(),
				texture.getImageHeight(), texture.getWidth(), texture.getHeight()));

		texture.createEmptyTexture(5, 3);
		assertEquals(Arrays.asList(5, 3, 8, 4), Arrays.asList(texture.getImageWidth(),
				texture.getImageHeight(), texture.getWidth(), texture.getHeight()));
	}

	@Test
	public void renderTextureIsAttachedToAFramebufferThatIsThenUnbound() throws Exception {
		bzTexture texture = texture(Engine.launch().get());
		// Clearing the recorded lines first means the checks below see only the calls made by
		// initRenderTexture.
		Engine.clear();
		texture.initRenderTexture(300, 100);
		// Unlike the other textures this one is square: the larger side, 300, sets both to 512.
		assertEquals(512, texture.getWidth());
		assertEquals(512, texture.getHeight());
		String last = "glBindFramebufferOES(0x8d40, 0)";
		assertEquals(last, Engine.lines().get(Engine.lines().size() - 1));
		assertTrue(Engine.lines().contains("glFramebufferTexture2DOES(0x8d40, 0x8ce0, 0xde1, "
				+ texture.getTextureId() + ", 0)"));
		assertTrue(Engine.lines().contains("glBindFramebufferOES(0x8d40, " + texture.getFramebufferId() + ")"));
		assertTrue(texture.getFramebufferId() != 0);
	}
}
