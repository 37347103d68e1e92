package com.bz.bige;

import android.os.Bundle;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.track.bzAnalytics;

/**
 * The start activity: names the layout and its views, then sets up the store kit manager and the
 * analytics object.
 */
public class BigeGameActivity extends BigeMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		contendViewId = R.layout.main;
		glViewId = R.id.glView;
		progressBarViewId = R.id.progressBar;
		super.onCreate(savedInstanceState);

		mStoreKitManager = new bzStoreKitManagerAndroid(this, mGLView);
		mStoreKitManager.initStoreKit();
		bigeJNI.nativeSetStoreKitManager(mStoreKitManager);
		bigeJNI.nativeSetInitedStoreKit(mStoreKitManager.isCanUseStore());

		mAnalytics = new bzAnalytics();
		bigeJNI.nativeSetAnalytics(mAnalytics);
	}
}
