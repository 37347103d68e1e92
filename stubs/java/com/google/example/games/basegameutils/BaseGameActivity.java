/*
 * Stand-in for the Play Games sign-in helper, which is not served here. Signing in answers at once
 * with a local player.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.util.Log;

public abstract class BaseGameActivity extends Activity {
	private final GamesClient mGamesClient = new GamesClient();
	private boolean mSignedIn = false;
	private boolean mDebugLog = false;
	private String mDebugTag = "BaseGameActivity";

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public void beginUserInitiatedSignIn() {
		mSignedIn = true;
		if (mDebugLog) {
			Log.d(mDebugTag, "signed in as the local player");
		}
		onSignInSucceeded();
	}

	public void signOut() {
		mSignedIn = false;
		if (mDebugLog) {
			Log.d(mDebugTag, "signed out");
		}
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
