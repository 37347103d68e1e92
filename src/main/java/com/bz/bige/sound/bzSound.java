/*
 * Base for sounds owned by bzSoundManager. It holds the manager, the asset name and type, the list
 * index the manager assigns, and a music flag the manager reads to track the current track.
 */
package com.bz.bige.sound;

public abstract class bzSound {
	/**
	 * -1 until a subclass sets a loaded sample id.
	 */
	private int mSampleId = -1;
	private boolean mIsMusic = false;
	private int mId = -1;

	/**
	 * Kept so subclasses can reload the same asset after clear.
	 */
	protected String mFilename = "";
	protected String mType = "";

	private bzSoundManager mSoundManager = null;

	public bzSound(bzSoundManager soundManager, String filename, String type) {
		this.mSoundManager = soundManager;

		this.mFilename = filename;
		this.mType = type;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getId() {
		return this.mId;
	}

	public void setSampleId(int sampleId) {
		this.mSampleId = sampleId;
	}

	public int getSampleId() {
		return this.mSampleId;
	}

	public void setMusic(boolean isMusic) {
		this.mIsMusic = isMusic;
	}

	public boolean isMusic() {
		return this.mIsMusic;
	}

	public bzSoundManager getSoundManager() {
		return mSoundManager;
	}

	public abstract void play();

	public abstract void stop();

	public abstract void clear();

	public abstract void reload();
}
