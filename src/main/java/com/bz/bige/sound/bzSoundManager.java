/*
 * Creates, indexes and drives sounds: "wav" becomes a SoundPool effect and "mp3" a MediaPlayer
 * track, and the index in mSoundList is the id callers use afterwards. Entries are never removed,
 * so clear and reload act on the same id. The last music track started with playSound is
 * remembered so that the lifecycle calls can pause, resume or stop it.
 */
package com.bz.bige.sound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

public class bzSoundManager implements SoundPool.OnLoadCompleteListener {

	private GLSurfaceView mGLView = null;

	private bzMusicSound mCurrentPlayingMusic = null;
	private ArrayList<bzSound> mSoundList = new ArrayList<bzSound>();

	private SoundPool mSoundPool;

	public bzSoundManager(GLSurfaceView glView) {
		mGLView = glView;

		// Up to 5 simultaneous streams on the music stream, with quality 0.
		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		mSoundPool.setOnLoadCompleteListener(this);
	}

	public int makeSound(String id, String filename, String type) {
		bzSound sound = null;

		// The type match is exact and case-sensitive; any other type returns -1 and adds nothing.
		if (type.equals("wav")) {
			sound = new bzAudioSound(this, filename, type);
		} else if (type.equals("mp3")) {
			sound = new bzMusicSound(mGLView, this, filename, type);
		}

		if (sound == null) {
			return -1;
		}

		this.mSoundList.add(sound);

		// Ids follow insertion order: the first sound gets 0, the second gets 1.
		int soundId = mSoundList.size() - 1;

		sound.setId(soundId);

		assert (this.mSoundList.indexOf(sound) == soundId);

		return soundId;
	}

	public void playSound(int soundId) {
		bzSound sound = getSound(soundId);

		if (sound != null) {
			if (sound.isMusic() == true) {
				mCurrentPlayingMusic = (bzMusicSound) sound;
			}

			sound.play();
		}
	}

	public void stopSound(int soundId) {
		bzSound sound = getSound(soundId);

		if (sound != null) {
			sound.stop();
		}
	}

	public void clearSound(int soundId) {
		bzSound sound = getSound(soundId);

		if (sound != null) {
			sound.clear();
			// A cleared track has no player, so pause and resume must no longer reach it.
			if (sound == mCurrentPlayingMusic) {
				mCurrentPlayingMusic = null;
			}
		}
	}

	public void reloadSound(int soundId) {
		bzSound sound = getSound(soundId);

		if (sound != null) {
			sound.reload();
		}
	}

	private bzSound getSound(int soundId) {

		bzSound sound = null;

		// Negative ids, including -1 from makeSound, give null without a log; ids past the end are
		// logged.
		if (soundId >= 0) {
			if (soundId >= mSoundList.size()) {

				Log.e("bzSoundManager", "getSound soundId" + soundId
						+ ", listSize=" + mSoundList.size());
			} else {
				sound = mSoundList.get(soundId);
			}
		}

		return sound;
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}

	public void onPause() {
		Log.i("bzSoundManager", "onPause");
		if (mCurrentPlayingMusic != null) {
			// A track that is not playing is forgotten, so onResume does not start it.
			if( mCurrentPlayingMusic.isPlaying()) {
				mCurrentPlayingMusic.pause();				
			} else {
				mCurrentPlayingMusic = null;
			}
		}
	}

	public void onResume() {
		Log.i("bzSoundManager", "onResume");
		if (mCurrentPlayingMusic != null) {
			mCurrentPlayingMusic.resume();
		}
	}

	public void onDestory() {
		Log.i("bzSoundManager", "onDestory");
		if (mCurrentPlayingMusic != null) {
			if( mCurrentPlayingMusic.isPlaying()) {
				mCurrentPlayingMusic.stop();
			}
			
			// Forgotten even if it was not playing.
			mCurrentPlayingMusic = null;
		}
	}
}
