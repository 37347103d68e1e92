/*
 * GL renderer that creates the texture helper once, initialises native code on the first surface
 * size, and each frame sleeps to a target interval before passing the elapsed seconds to native
 * update and render.
 */
package com.bz.bige;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class bigeRenderer implements GLSurfaceView.Renderer {

	public bzTexture texture = null;
	private final static long NANOSECONDS_PER_SECOND = 1000000000; // 1 秒
	private final static long NANOSECONDS_PER_MILLISECOND = 1000000; // 1 毫秒
	/**
	 * 50,000,000 ns, i.e. 20 frames per second until setFps is called.
	 */
	private long animationInterval = 50000000L;

	public void setFps(int fps) {
		// For 30 fps: 1.0 / 30 * 1,000,000,000 gives 33,333,333 ns; 0 fps gives infinity, which
		// the cast turns into Long.MAX_VALUE.
		animationInterval = (long) (1.0 / fps * NANOSECONDS_PER_SECOND);
	}
	private long last = System.nanoTime();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.e("bigeRenderer", "onSurfaceCreated sssss");
		last = System.nanoTime();
		
		if ( texture == null ) {
			texture = new bzTexture();
			bigeJNI.nativeSetTexture(texture);
		}
		bigeJNI.nativeOnSurfaceCreated();
		Log.e("bigeRenderer", "onSurfaceCreated eeeee");
	}
	public bigeRenderer() {
	}
	private boolean isInited = false;

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		bigeJNI.nativeResize(w, h);
		// nativeResize runs on every size change, nativeInit only on the first.
		if (!isInited) {
			bigeJNI.nativeInit();
			isInited = true;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Waits out what is left of the frame interval, so that setFps caps the frame rate.
		long wait = animationInterval - (System.nanoTime() - last);
		if (wait > 0) {
			try {
				// Splits the wait into milliseconds and leftover nanoseconds, e.g. 12,345,678 ns
				// sleeps 12 ms and 345,678 ns.
				Thread.sleep(wait / NANOSECONDS_PER_MILLISECOND, (int) (wait % NANOSECONDS_PER_MILLISECOND));
			} catch (InterruptedException e) {
			}
		}
		long now = System.nanoTime();
		long interval = now - last;
		last = now;
		// Nanoseconds to seconds: 33,333,333 ns gives about 0.0333.
		float delta = interval * 0.001f / 1000000f;
		bigeJNI.nativeUpdate(delta);
		
		bigeJNI.nativeRender(delta);
	}
}
