package com.bz.bige;

import android.os.Bundle;

import com.google.example.games.basegameutils.BaseGameActivity;

public class BigeActivity extends BaseGameActivity {

	// Request code used to invoke sign in user interactions.
	final int RC_RESOLVE = 5000;

	// Request code used to invoke achievement user interactions.
	final int RC_UNUSED = 5001;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  enableDebugLog(false, "BigeActivity");
		  super.onCreate(savedInstanceState);
	}

	// Submit Score to Game Center
	public void gcReportScore(int hiscore, String ofId) {
		if (isSignedIn()) {
			 getGamesClient().submitScore(ofId, hiscore);
		} // else do nothing, player is not signed in.
	}

	// Show Leaderboard from GC by id
	public void gcShowLeaderboard(String gcId) {
		if (isSignedIn()) {
			startActivityForResult(getGamesClient().getLeaderboardIntent(gcId),
					RC_UNUSED);
		} // else do nothing, player is not signed in.
	}

	// Show Achievement Listing
	public void gcShowAchievement() {
		if (isSignedIn()) {
			startActivityForResult(getGamesClient().getAchievementsIntent(),
					RC_UNUSED);
		} // else do nothing, user is not signed in.
	}

	// Achievement Unlocked
	public void gcSubmitAchievement(String identifier, double percentComplete) {
		// Only a completed achievement (100 percent or more) is unlocked. Any partial progress is
		// dropped.
		if ((isSignedIn()) && percentComplete>=100) {
			getGamesClient().unlockAchievement(identifier);
		} // else do nothing, user is not signed in
	}

	// Connect to Game Center
	public void gcSignIn() {

		beginUserInitiatedSignIn();
	}

	// Disconnect from Game Center
	public void gcSignOut() {
		if (isSignedIn()) {
			signOut();
			isSignedIn = false;
			bigeJNI.processGameCenterAuth(1);
		}
	}

	/**
	 * Local sign-in flag reported by the override below. It changes in the two sign-in callbacks
	 * and in gcSignOut, so every gc* method does nothing until onSignInSucceeded has run and
	 * nothing after a sign-out.
	 */
	private boolean isSignedIn = false;

	@Override
	public boolean isSignedIn() {
		return isSignedIn; // return true if signed in, return false if not
	}

	@Override
	public void onSignInFailed() {
		isSignedIn = false;
		bigeJNI.processGameCenterAuth(1);
	}

	@Override
	public void onSignInSucceeded() {
		isSignedIn = true;
		// The native side gets 0 for signed in, and 1 for signed out or a failed sign-in.
		bigeJNI.processGameCenterAuth(0);
	}

}
