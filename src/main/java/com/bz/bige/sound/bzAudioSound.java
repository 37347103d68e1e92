/*
 * Plays short effects by loading "<filename>.wav" from the assets into the manager's SoundPool. It
 * keeps the sample id for play and unload, and reloads only after clear has reset the id to -1.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.bz.bige.BigeMain;

import java.io.IOException;

public class bzAudioSound extends bzSound {
	/**
	 * Stays -1 when the asset or the pool was missing.
	 */
	private int mSoundPoolId = -1;
	/** The stream that the last play started; stop takes this, not the sample id. */
	private int mStreamId = 0;

	public bzAudioSound(bzSoundManager soundManager, String filename, String type) {
		super(soundManager, filename, type);

		init(filename, type);
	}
	
	private void init(String filename, String type) {
		AssetFileDescriptor fs = BigeMain.bigeMain.getAndroidFile()
				.getAssetFileDescriptor(filename + ".wav");
		
		if (fs == null) {
			Log.e("bzAudioSound", "load " + filename + "fail!");
		} else {
			if (getSoundManager() != null &&
				getSoundManager().getSoundPool() != null) {
				// Loaded with priority 0; the descriptor is closed afterwards whether or not a
				// pool was available.
				mSoundPoolId = getSoundManager().getSoundPool().load(fs.getFileDescriptor(), fs.getStartOffset(),
						fs.getLength(), 0);

				setSampleId(mSoundPoolId);
			}
			try {
				fs.close();
			} catch (IOException e) {
				Log.e("bzAudioSound", "close error " + e.getMessage());
			}
		}
	}

	@Override
	public void play() {
		// Full volume on both channels, no loop, normal rate.
		mStreamId = getSoundManager().getSoundPool().play(mSoundPoolId, 1, 1, 0, 0, 1);
	}
	
	@Override
	public void stop() {
		getSoundManager().getSoundPool().stop(mStreamId);
	}

	@Override
	public void clear() {
		getSoundManager().getSoundPool().unload(mSoundPoolId);
		mSoundPoolId = -1;

	}

	@Override
	public void reload() {
		if (mSoundPoolId == -1) {
			init(mFilename, mType);
		}
	}
}
