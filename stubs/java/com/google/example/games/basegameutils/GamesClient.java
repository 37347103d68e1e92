/*
 * Stand-in for the Play Games client, which is not served here: it keeps the scores and the
 * unlocked achievements that it gets, and its intents name what they would show.
 */
package com.google.example.games.basegameutils;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient {
	/** The last score submitted to each leaderboard. */
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Set<String> unlockedAchievements = new HashSet<String>();

	public void submitScore(String leaderboardId, long score) {
		scores.put(leaderboardId, score);
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent("SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAchievementsIntent() {
		return new Intent("SHOW_ACHIEVEMENTS");
	}

	public void unlockAchievement(String achievementId) {
		unlockedAchievements.add(achievementId);
	}
}
