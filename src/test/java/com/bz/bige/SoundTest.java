/*
 * Tests bzSoundManager inside the launched game, with every MediaPlayer given a length and every
 * SoundPool.stop recorded. It covers making, playing, stopping, clearing and reloading a short
 * sound and a music track. Its two static helpers are also used by BigeMainTest's locked-resume
 * test.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import com.bz.bige.sound.bzSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** Robolectric's MediaPlayer plays only what it knows the length of: one second each. */
	static void giveEveryMediaALength() {
		// A length of 1000 ms lets each track that is played finish once the looper runs past that
		// time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Lets two seconds of play pass and tells whether a music track ended in them. */
	static boolean musicEnds(BigeMain game) throws InterruptedException {
		Thread.sleep(150); // bzMusicSound ignores an end within 100 ms of play
		// Clears the lines and runs what is pending. It then moves the main looper two seconds
		// ahead, past the one-second track, and lets the GL thread print the end report.
		Engine.clear();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Engine.sync(game.mGLView);
		return Engine.lines().contains("nativeSoundPlayEnded(\"music\")");
	}

	/** Keeps the stream that SoundPool.stop was last given; play here always starts stream 1. */
	@Implements(SoundPool.class)
	public static class StopRecordingSoundPool extends ShadowSoundPool {
		/**
		 * -1 until stop is called.
		 */
		static int stopped = -1;

		@Implementation
		protected void stop(int streamId) {
			stopped = streamId;
		}
	}

	@Test
	@Config(shadows = StopRecordingSoundPool.class)
	public void soundsAreMadePlayedStoppedClearedAndReloaded() throws Exception {
		ActivityController<BigeGameActivity> controller = Engine.launch();
		BigeGameActivity game = controller.get();
		giveEveryMediaALength();
		bzSoundManager sounds = BigeMain.mSoundManager;

		int beep = sounds.makeSound("1", "beep", "wav");
		int music = sounds.makeSound("2", "music", "mp3");
		// Sound ids are handed out from 0 in the order the sounds are made.
		assertEquals(0, beep);
		assertEquals(1, music);
		// A third sound named music, with an ogg extension, must return -1.
		assertEquals(-1, sounds.makeSound("3", "music", "ogg"));

		sounds.playSound(beep);
		sounds.stopSound(beep);
		// The beep played as SoundPool stream 1, so stop must be given stream 1 rather than the
		// sound id 0.
		assertEquals(1, StopRecordingSoundPool.stopped);
		sounds.clearSound(beep);
		sounds.reloadSound(beep);
		sounds.playSound(beep);

		sounds.playSound(music);
		assertTrue(musicEnds(game));

		sounds.playSound(music);
		sounds.stopSound(music);
		// A stopped track must not report an end.
		assertFalse(musicEnds(game));

		sounds.clearSound(music);
		sounds.reloadSound(music);
		sounds.playSound(music);
		assertTrue(musicEnds(game));

		// Clearing music while it plays, then pausing and resuming, must not throw.
		sounds.playSound(music);
		sounds.clearSound(music);
		controller.pause().resume();
	}
}
