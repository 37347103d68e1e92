/*
 * Drives the game activity through its lifecycle under Robolectric and checks what reaches native
 * code through the lines that Engine collects. The areas covered are launch set-up, pause and
 * resume, the quit dialog on the back key, the wake lock, the accelerometer, phone call state and
 * analytics sessions. Native calls are queued on the GL thread, so most tests call Engine.sync
 * after an action; only then are the calls sure to be printed.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BigeMainTest {
	/**
	 * Saved when the test object is built, so the back-key test, which changes the default locale,
	 * cannot leave its language behind for later tests.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void launchHandsTheGameToNative() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		// Each line is only checked to be present, not checked for position, so other output may
		// come between them.
		for (String line : Arrays.asList("nativeSetOesRoot(com.bz.bige.bzOesRoot)", "navtiveOnCreate()",
				"nativeSetAndroidFile(com.bz.bige.bzAndroidFile)",
				"nativeSetSoundManager(com.bz.bige.sound.bzSoundManager)",
				"nativeSetArchiveDir(\"" + game.getFilesDir() + "\")", "nativeSetVersion(\"1\")",
				"nativeSetVersionString(\"1.0\")",
				"nativeSetStoreKitManager(com.bz.bige.billing.bzStoreKitManagerAndroid)",
				"nativeSetInitedStoreKit(true)", "nativeSetAnalytics(com.bz.bige.track.bzAnalytics)",
				"nativeOnResume()")) {
			assertTrue(line, Engine.lines().contains(line));
		}
		// Launch must leave the window fullscreen, the orientation sensor landscape and the
		// progress bar hidden.
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(View.GONE, game.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void pauseAndResumeReachNativeAndTheWakeLock() throws Exception {
		ActivityController<BigeGameActivity> controller = Engine.launch();
		BigeGameActivity game = controller.get();
		// Takes the wake lock first, so pause has one to release and resume one to take again.
		game.setIdleTimerDisabled(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();

		controller.pause();
		// Waits for the queued nativeOnPause, so it is the last line printed.
		Engine.sync(game.mGLView);
		assertEquals("nativeOnPause()", Engine.lines().get(Engine.lines().size() - 1));
		assertFalse(lock.isHeld());

		controller.resume();
		Engine.sync(game.mGLView);
		assertEquals("nativeOnResume()", Engine.lines().get(Engine.lines().size() - 1));
		assertTrue(lock.isHeld());
	}

	@Test
	public void resumeWhileLockedWaitsForTheUnlockToResumeMusic() throws Exception {
		ActivityController<BigeGameActivity> controller = Engine.launch();
		BigeGameActivity game = controller.get();
		SoundTest.giveEveryMediaALength();
		int music = BigeMain.mSoundManager.makeSound("bgm", "music", "mp3");
		BigeMain.mSoundManager.playSound(music);
		controller.pause();
		// With the keyguard in restricted input mode, resuming must not start the music again.
		// Only the ACTION_USER_PRESENT broadcast below does.
		shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		assertFalse(SoundTest.musicEnds(game));

		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(SoundTest.musicEnds(game));
	}

	@Test
	public void backKeyAsksToQuitInTheDeviceLanguage() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		Locale.setDefault(Locale.KOREAN);
		AlertDialog dialog = pressBack(game);
		assertEquals("종료하시겠습니까?", shadowOf(dialog).getMessage());
		assertEquals("종료", shadowOf(dialog).getTitle());
		// Showing the dialog pauses the game, and the negative button resumes it without finishing
		// the activity.
		assertEquals("nativeOnPause()", Engine.lines().get(Engine.lines().size() - 1));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Engine.sync(game.mGLView);
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		assertEquals("nativeOnResume()", Engine.lines().get(Engine.lines().size() - 1));

		Locale.setDefault(Locale.ENGLISH);
		dialog = pressBack(game);
		assertEquals("Will you quit?", shadowOf(dialog).getMessage());
		assertEquals("QUIT", shadowOf(dialog).getTitle());
		// A service running in this process is registered, so the stop triggered by the positive
		// button can be seen through getNextStoppedService.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.pid = Process.myPid();
		service.service = new ComponentName(game, "com.bz.bige.SomeService");
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(service));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the click has run before finishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		assertEquals(service.service, shadowOf(game.getApplication()).getNextStoppedService().getComponent());
	}

	private static AlertDialog pressBack(BigeGameActivity game) throws InterruptedException {
		// Clears the lines so each back press starts with empty output.
		Engine.clear();
		// dispatchKeyEvent must return true, meaning the back key was handled by the game.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Engine.sync(game.mGLView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void idleTimerHoldsAScreenWakeLockUntilDisabled() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		game.setIdleTimerDisabled(true);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		game.setIdleTimerDisabled(false);
		assertFalse(lock.isHeld());
	}

	@Test
	public void tiltReachesNativeWhileTheGameRuns() throws Exception {
		ActivityController<BigeGameActivity> controller = Engine.launch();
		BigeGameActivity game = controller.get();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// One reading of 1.5, -2 and 9.75 with timestamp 42 must reach nativeAccelerometer with
		// the same four numbers.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {1.5f, -2f, 9.75f}).setTimestamp(42).build());
		Engine.sync(game.mGLView);
		assertTrue(Engine.lines().contains("nativeAccelerometer(1.5, -2, 9.75, 42)"));

		controller.pause();
		// Pausing must unregister the activity as a sensor listener.
		assertFalse(shadowOf(sensors).hasListener(game));
	}

	@Test
	public void ringingAndIdleCallsReachNative() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		Engine.clear();
		// Ringing and idle each report once. The off-hook state between them must print nothing,
		// since the list holds exactly two lines.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Engine.sync(game.mGLView);
		assertEquals(Arrays.asList("nativeOnCallRing()", "nativeOnCallIdle()"), Engine.lines());
	}

	@Test
	public void analyticsSessionFollowsStartAndStop() throws Exception {
		ActivityController<BigeGameActivity> controller = Engine.launch();
		// Pause comes before stop in the lifecycle. The bzAnalytics log tag must then hold exactly
		// one session start and one session stop.
		controller.pause().stop();
		assertEquals(Arrays.asList("session start", "session stop"), Arrays.asList(
				ShadowLog.getLogsForTag("bzAnalytics").stream().map(log -> log.msg).toArray()));
	}
}
