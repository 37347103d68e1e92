/*
 * Static bridge to the native engine library "bigeLib", which the static initializer loads the
 * first time the class is used, so any native call loads it first. BigeMain drives the lifecycle,
 * touch-free inputs and setup calls, bigeRenderer drives surface creation, resize, init, update
 * and render, and BigeActivity reports Game Services sign-in through processGameCenterAuth. The
 * nativeSet* methods hand Java helper objects to native code.
 */
package com.bz.bige;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

/**
 * BIGE JNI code imported.
 * 
 */
public class bigeJNI {
	static {
		// If the library cannot be loaded this throws UnsatisfiedLinkError and the class fails to
		// initialise.
		System.loadLibrary("bigeLib");
	}

	public static native void nativeOnSurfaceCreated();
	public static native void nativeOnTouch(int action, int index, int count,
			float x1, float y1);
	
	public static native void nativeSetOesRoot(bzOesRoot oesRoot);
	/**
	 * JNI binds by method name, so this spelling must match the native symbol as it stands.
	 */
	public static native void navtiveOnCreate();

	public static native void nativeAccelerometer(float x, float y, float z,
			long timestamp);
	public static native void nativeOnPause();
	public static native void nativeOnResume();
	public static native void nativeInit();
	public static native void nativeResize(int width, int height);
	/**
	 * bigeRenderer passes delta in seconds, computed from System.nanoTime.
	 */
	public static native void nativeRender(float delta);
	public static native void nativeUpdate(float delta);
	public static native void nativeSetAndroidFile(bzAndroidFile androidFile); // Android File
	public static native void nativeSetSoundManager(bzSoundManager soundManager); // Sound Manager
	public static native void nativeSetTexture(bzTexture texture); // Texture	
	public static native void nativeSetVersionString(String versionString); 
	public static native void nativeSetVersion(String version);
	public static native void nativeSetArchiveDir(String dirPath);
	public static native void nativeCPIGift(int cpiGiftId, String cpiImgUrl, String packageName);
	public static native void nativeSetStoreKitManager(bzStoreKitManager storeKitManager);
	public static native void nativeSetInitedStoreKit(boolean isInited);
	public static native void nativeSetAnalytics(bzAnalytics analytics);
	public static native void nativeOnPurchaseStateChange(int status, String productId, int point);
	public static native void nativeSoundPlayEnded(String file);

	public static native void nativeOnClickDialogBox(int funcId, int buttonIdx);
	public static native void nativeOnPurchaseError(String productId, int code, String message, String returnCode, int status, int gift);

	public static native void nativeOnCallRing();
	public static native void nativeOnCallIdle();

	/**
	 * BigeActivity passes 0 on sign-in success and 1 on sign-in failure or sign-out.
	 */
	public static native void processGameCenterAuth(int status);
}
