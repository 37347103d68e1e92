package com.bz.bige;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The layout's GL view: draws through bigeRenderer and hands each touch to native code on the GL
 * thread.
 */
public class bigeGLSurfaceView extends GLSurfaceView {
	/** bzTexture reads files and assets through this. */
	public static Context mContext = null;

	final bigeRenderer mRenderer = new bigeRenderer();

	public bigeGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int action = event.getActionMasked();
		final int count = event.getPointerCount();
		// A move reports every pointer; any other action only the pointer that acted.
		int first = action == MotionEvent.ACTION_MOVE ? 0 : event.getActionIndex();
		int last = action == MotionEvent.ACTION_MOVE ? count - 1 : first;
		for (int i = first; i <= last; i++) {
			final int index = i;
			final float x = event.getX(i);
			final float y = event.getY(i);
			queueEvent(new Runnable() {
				public void run() {
					bigeJNI.nativeOnTouch(action, index, count, x, y);
				}
			});
		}
		return true;
	}
}
