/*
 * Opens the game's files by name, either straight from the assets or from inside the zip named by
 * mExtensionApk. getAssetFileDescriptor gives a descriptor with an offset and length.
 * getFileInputStream reads assets directly, but in expansion mode it builds its stream from that
 * descriptor, so both methods share one zip lookup. mExtensionApk stays null when the expansion
 * file was not asked for or its version code could not be read, and every read then goes to the
 * assets.
 */
package com.bz.bige;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's files by name: from the assets, or with useExtensionApk from the main APK
 * expansion file, main.<versionCode>.<package name>.obb in the app's obb folder, whose entries are
 * stored uncompressed.
 */
public class bzAndroidFile {
	private AssetManager mAssetManager;
	private File mExtensionApk = null;

	public bzAndroidFile(AssetManager assetManager, Context context, boolean useExtensionApk) {
		mAssetManager = assetManager;
		if (useExtensionApk) {
			try {
				// The file name must carry the installed version code. If the lookup fails,
				// mExtensionApk stays null and later reads go to the assets.
				int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				mExtensionApk = new File(context.getObbDir(),
						"main." + versionCode + "." + context.getPackageName() + ".obb");
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("bzAndroidFile", "no version code: " + e);
			}
		}
	}

	public InputStream getFileInputStream(String name) throws IOException {
		if (mExtensionApk == null) {
			return mAssetManager.open(name);
		}
		// A missing entry gives a null descriptor, which becomes an IOException here, just as a
		// missing asset makes AssetManager.open throw.
		AssetFileDescriptor fd = getAssetFileDescriptor(name);
		if (fd == null) {
			throw new FileNotFoundException(name + " is not in " + mExtensionApk);
		}
		return fd.createInputStream();
	}

	/**
	 * Returns null when the file is missing.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String name) {
		try {
			if (mExtensionApk == null) {
				return mAssetManager.openFd(name);
			}
			ZipFile zip = new ZipFile(mExtensionApk);
			try {
				ZipArchiveEntry entry = zip.getEntry(name);
				if (entry == null) {
					return null;
				}
				// The descriptor covers only the entry's bytes within the obb, from getDataOffset
				// for getSize bytes. This is the file content only because the entries are stored
				// uncompressed. The zip is closed afterwards, but the ParcelFileDescriptor opened
				// here goes with the returned descriptor.
				return new AssetFileDescriptor(ParcelFileDescriptor.open(mExtensionApk,
						ParcelFileDescriptor.MODE_READ_ONLY), entry.getDataOffset(), entry.getSize());
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			Log.e("bzAndroidFile", "open " + name + " failed: " + e);
			return null;
		}
	}
}
