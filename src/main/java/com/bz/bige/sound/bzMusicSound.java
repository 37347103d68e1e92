/*
 * Streams one "<filename>.mp3" asset through its own MediaPlayer, prepared synchronously and not
 * looping. play records the start time and starts the player. When playback completes at least 100
 * ms later, the native side is told on the GL thread. clear releases the player, and reload builds
 * a new one only after that.
 */
package com.bz.bige.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;

import java.io.IOException;

public class bzMusicSound extends bzSound implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private MediaPlayer mMediaPlayer = null;

	/**
	 * Also set at construction, so a completion within 100 ms of creation is ignored as well.
	 */
	private long mPrevTime = System.currentTimeMillis();
	private GLSurfaceView mGLView = null;

	public bzMusicSound(GLSurfaceView glView, bzSoundManager soundManager, String filename,
			String type) {
		super(soundManager, filename, type);

		mGLView = glView;
		setMusic(true);

		loadSound(filename);
	}

	private void loadSound(String filename) {
		// A new player is created for each load; if the asset is missing it is left without a data
		// source.
		mMediaPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor fs = BigeMain.bigeMain
					.getAndroidFile().getAssetFileDescriptor(
							filename + ".mp3");

			if (fs == null) {
				Log.e("bzMusicSound", filename + " load fail!!");
			} else {
				mMediaPlayer.setDataSource(fs.getFileDescriptor(),
						fs.getStartOffset(), fs.getLength());
				fs.close();
				mMediaPlayer.setLooping(false);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnErrorListener(this);
				// prepare blocks until the file is ready to start.
				mMediaPlayer.prepare();
			}
		} catch (IOException e) {
			Log.e("bzMusicSound", "load error " + e.getMessage());
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public void resume() {
		mMediaPlayer.start();
	}

	@Override
	public void play() {
		{
			mPrevTime = System.currentTimeMillis();
			mMediaPlayer.start();
		}
	}

	@Override
	public void stop() {
		// Pauses and rewinds instead of calling MediaPlayer.stop, so the player stays prepared and
		// play can start it again without another prepare.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(0);
		}
	}

	@Override
	public void clear() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	@Override
	public void reload() {
		Log.d("bzMusicSound", "reload " + mFilename);
		if (mMediaPlayer == null) {
			loadSound(mFilename);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// Completions arriving right after play() started are ignored
		if (System.currentTimeMillis() - mPrevTime < 100) {
			Log.e("bzMusicSound", "to Quick onCompletion " + (System.currentTimeMillis() - mPrevTime));
		} else {
			Log.e("HMM", "onCompletion " + mFilename);
			
			// The native callback runs on the GL thread, queued with the engine's other events.
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {
					bigeJNI.nativeSoundPlayEnded(mFilename);
				}
			});
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e("bzMusicSound", "what=" + what + ", extra  " + extra + ", mp="
				+ mp.toString());
		// Returning false makes MediaPlayer go on to call onCompletion, which then applies the 100
		// ms check.
		return false;
	}
}
