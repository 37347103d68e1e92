package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bz.bige.sound.bzSoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** Robolectric's MediaPlayer plays only what it knows the length of: one second each. */
	static void giveEveryMediaALength() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Lets two seconds of play pass and tells whether a music track ended in them. */
	static boolean musicEnds(BigeMain game) throws InterruptedException {
		Thread.sleep(150); // bzMusicSound ignores an end within 100 ms of play
		Engine.clear();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Engine.sync(game.mGLView);
		return Engine.lines().contains("nativeSoundPlayEnded(\"music\")");
	}

	@Test
	public void soundsAreMadePlayedStoppedClearedAndReloaded() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		giveEveryMediaALength();
		bzSoundManager sounds = BigeMain.mSoundManager;

		int beep = sounds.makeSound("1", "beep", "wav");
		int music = sounds.makeSound("2", "music", "mp3");
		assertEquals(0, beep);
		assertEquals(1, music);
		assertEquals(-1, sounds.makeSound("3", "music", "ogg"));

		sounds.playSound(beep);
		sounds.stopSound(beep);
		sounds.clearSound(beep);
		sounds.reloadSound(beep);
		sounds.playSound(beep);

		sounds.playSound(music);
		assertTrue(musicEnds(game));

		sounds.playSound(music);
		sounds.stopSound(music);
		assertFalse(musicEnds(game));

		sounds.clearSound(music);
		sounds.reloadSound(music);
		sounds.playSound(music);
		assertTrue(musicEnds(game));
	}
}
