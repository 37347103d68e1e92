/*
 * Checks the renderer and touch handling of bigeGLSurfaceView. Renderer callbacks, run by hand on
 * the GL thread, must print the native set-up, resize, update and render lines at the capped frame
 * rate. Touches must reach native code once for each moving pointer, or once for the pointer that
 * acted.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class bigeGLSurfaceViewTest {

	@Test
	public void rendererCallbacksDriveTheEngineAtTheCappedRate() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		final bigeRenderer renderer = ((bigeGLSurfaceView) game.mGLView).mRenderer;
		renderer.setFps(10);
		Engine.clear();
		// The callbacks are queued so they run on the GL thread, like real renderer calls.
		game.mGLView.queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 800, 480);
				renderer.onDrawFrame(null);
				renderer.onSurfaceChanged(null, 480, 800);
				renderer.onDrawFrame(null);
			}
		});
		Engine.sync(game.mGLView);

		assertEquals(Arrays.asList("nativeSetTexture(com.bz.bige.bzTexture)", "nativeOnSurfaceCreated()",
				"nativeResize(800, 480)", "nativeInit()"), Engine.lines().subList(0, 4));
		assertEquals("nativeResize(480, 800)", Engine.lines().get(6));
		int frames = 0;
		for (String line : Engine.lines()) {
			if (line.startsWith("nativeUpdate(")) {
				// 13 is the length of "nativeUpdate(", so the substring is the frame time in
				// seconds.
				float delta = Float.parseFloat(line.substring(13, line.length() - 1));
				// 10 frames a second: each frame takes at least 0.1 s, and no more than a second
				assertTrue(line, delta >= 0.0999f && delta < 1f);
				frames++;
			}
		}
		assertEquals(2, frames);
		// Render must be given the same time as the update just before it.
		assertEquals(Engine.lines().get(4).replace("Update", "Render"), Engine.lines().get(5));
	}

	@Test
	public void touchesReachNativeForEachMovingPointerOrTheOneThatActed() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		Engine.clear();
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 30;
		at[1].y = 40;
		// The first pointer goes down: action 0, pointer 0 of 1, at (10, 20).
		game.mGLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second pointer goes down. Index 1 is packed above ACTION_POINTER_INDEX_SHIFT,
		// getActionMasked strips it to action 5, and only pointer 1 is reported.
		game.mGLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// A move reports both pointers, each with action 2 and a count of 2.
		game.mGLView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		Engine.sync(game.mGLView);
		assertEquals(Arrays.asList("nativeOnTouch(0, 0, 1, 10, 20)", "nativeOnTouch(5, 1, 2, 30, 40)",
				"nativeOnTouch(2, 0, 2, 10, 20)", "nativeOnTouch(2, 1, 2, 30, 40)"), Engine.lines());
	}
}
