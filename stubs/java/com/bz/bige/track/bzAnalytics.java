/*
 * Stand-in for the game's analytics service, which is not rebuilt here: it only logs each session
 * start and stop.
 */
package com.bz.bige.track;

import android.util.Log;

public class bzAnalytics {

	public void onStart() {
		Log.i("bzAnalytics", "session start");
	}

	public void onStop() {
		Log.i("bzAnalytics", "session stop");
	}
}
