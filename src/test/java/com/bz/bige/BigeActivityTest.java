/*
 * Checks that the Play Games calls on the game activity act only while signed in. After gcSignIn,
 * a score, the leaderboard and achievement screens, and an achievement at 100 get through; after
 * gcSignOut, none of these calls has any effect.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.example.games.basegameutils.GamesClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BigeActivityTest {

	@Test
	public void playGamesCallsGoThroughOnlyWhileSignedIn() throws Exception {
		BigeGameActivity game = Engine.launch().get();
		ShadowActivity screens = shadowOf(game);
		GamesClient client = game.getGamesClient();
		// Clears the launch output, so the final check sees only what the sign-in calls print.
		Engine.clear();

		game.gcSignIn();
		game.gcReportScore(120, "board");
		game.gcShowLeaderboard("board");
		Intent leaderboard = screens.getNextStartedActivity();
		assertEquals("board", leaderboard.getStringExtra("leaderboardId"));
		game.gcShowAchievement();
		assertEquals("SHOW_ACHIEVEMENTS", screens.getNextStartedActivity().getAction());
		// An achievement at 99.9 is expected not to unlock; only the one at 100 shows up in
		// unlockedAchievements.
		game.gcSubmitAchievement("halfway", 99.9);
		game.gcSubmitAchievement("finished", 100);

		game.gcSignOut();
		game.gcReportScore(5, "board");
		game.gcShowLeaderboard("board");
		game.gcShowAchievement();
		game.gcSubmitAchievement("late", 100);
		game.onSignInFailed();

		assertEquals(Collections.singletonMap("board", 120L), client.scores);
		assertEquals(Collections.singleton("finished"), client.unlockedAchievements);
		assertNull(screens.getNextStartedActivity());
		// The only lines printed since the clear are these three auth reports, in this order.
		assertEquals(Arrays.asList("processGameCenterAuth(0)", "processGameCenterAuth(1)",
				"processGameCenterAuth(1)"), Engine.lines());
	}
}
