package com.bz.bige;

import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * Base of the store's billing client: BigeMain calls it, and native code gets it through
 * bigeJNI.nativeSetStoreKitManager.
 */
public abstract class bzStoreKitManager {
	protected BigeMain mAppMain = null;
	protected GLSurfaceView mGLview = null;

	public bzStoreKitManager(BigeMain appMain, GLSurfaceView glView) {
		mAppMain = appMain;
		mGLview = glView;
	}

	public abstract void initStoreKit();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract boolean isCanUseStore();

	public abstract boolean requestPurchase(String itemId);

	/**
	 * This billing takes no activity results, so BigeMain hands each result on.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
