package com.bz.bige;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the game as the host does, keeps the lines that the native engine stand-in
 * prints on System.err, and waits for what is queued on the GL thread.
 */
public final class Engine {
	private static final List<String> lines = new CopyOnWriteArrayList<String>();

	static {
		System.setErr(new PrintStream(System.err, true) {
			@Override
			public void println(String line) {
				lines.add(line);
				super.println(line);
			}
		});
	}

	/**
	 * The start activity in a fresh process, on a device with an accelerometer, resumed, with what
	 * it queued on the GL thread run.
	 */
	public static ActivityController<BigeGameActivity> launch() throws InterruptedException {
		BigeMain.mSoundManager = null;
		lines.clear();
		ActivityController<BigeGameActivity> controller = Robolectric.buildActivity(BigeGameActivity.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.setup();
		sync(controller.get().findViewById(R.id.glView));
		return controller;
	}

	/** The lines printed since the last launch or clear. */
	public static List<String> lines() {
		return lines;
	}

	public static void clear() {
		lines.clear();
	}

	/** Returns once the GL thread has run all that was queued before, and the main looper is idle. */
	public static void sync(GLSurfaceView view) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		view.queueEvent(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		assertTrue("GL thread stalled", done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
