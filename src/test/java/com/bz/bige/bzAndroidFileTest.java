/*
 * Checks that bzAndroidFile reads from the assets by default. After useExtensionApk is set and
 * initAndroidFile is called again, it must read from the obb expansion file instead. In both modes
 * a missing file must give a null descriptor and an IOException.
 */
package com.bz.bige;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.res.AssetFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class bzAndroidFileTest {

	private static byte[] read(AssetFileDescriptor fd) throws IOException {
		// Reads only the descriptor's span, starting at its offset, because an obb descriptor
		// points into the middle of the zip.
		byte[] data = new byte[(int) fd.getLength()];
		FileInputStream in = new FileInputStream(fd.getFileDescriptor());
		in.getChannel().position(fd.getStartOffset());
		in.read(data);
		in.close();
		return data;
	}

	private static void assertMissing(bzAndroidFile files) {
		assertNull(files.getAssetFileDescriptor("missing.wav"));
		try {
			files.getFileInputStream("missing.png");
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void gameFilesComeFromTheAssets() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		bzAndroidFile files = game.getAndroidFile();
		byte[] picture = game.getAssets().open("picture.png").readAllBytes();
		assertArrayEquals(picture, files.getFileInputStream("picture.png").readAllBytes());
		byte[] beep = game.getAssets().open("beep.wav").readAllBytes();
		assertArrayEquals(beep, read(files.getAssetFileDescriptor("beep.wav")));
		assertMissing(files);
	}

	@Test
	public void gameFilesComeFromTheExpansionFileWhenSet() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		byte[] level = "level 1\n".getBytes("UTF-8");
		byte[] song = {1, 2, 3, 4, 5};
		ShadowEnvironment.addExternalDir("sdcard");
		// The name has the form main.<versionCode>.<package name>.obb, using the test build's
		// version code 1.
		File obb = new File(game.getObbDir(), "main.1.com.bz.bige.obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		// STORED entries need their size and CRC set before putNextEntry. They keep the bytes
		// uncompressed, so an offset and length can address each file directly.
		zip.setMethod(ZipOutputStream.STORED);
		for (Object[] file : new Object[][] {{"level.txt", level}, {"song.mp3", song}}) {
			byte[] data = (byte[]) file[1];
			ZipEntry entry = new ZipEntry((String) file[0]);
			CRC32 crc = new CRC32();
			crc.update(data);
			entry.setSize(data.length);
			entry.setCrc(crc.getValue());
			zip.putNextEntry(entry);
			zip.write(data);
		}
		zip.close();

		// Calling initAndroidFile again builds a new reader, so the flag takes effect.
		game.useExtensionApk = true;
		game.initAndroidFile(game.getAssets());
		bzAndroidFile files = game.getAndroidFile();
		assertArrayEquals(level, files.getFileInputStream("level.txt").readAllBytes());
		AssetFileDescriptor fd = files.getAssetFileDescriptor("song.mp3");
		// The descriptor's length is the entry's five bytes, not the size of the whole obb.
		assertEquals(song.length, fd.getLength());
		assertArrayEquals(song, read(fd));
		assertMissing(files);
	}
}
