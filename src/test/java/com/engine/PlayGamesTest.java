package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    @Test
    public void signInThenLeaderboardsAchievementsScoresAndName() throws Exception {
        ShadowActivity game = shadowOf(TestGame.start(null));
        Games.PlayersApi.playerName = "Ann";
        // Before sign-in the name is empty, and both the leaderboard request and the score of 50
        // are dropped: nothing starts, and no score is stored once sign-in completes.
        assertEquals("", EngineActive.GetPlayerName());
        EngineActive.ShowLeaderboard("lb");
        EngineActive.SubmitScore("lb", 50);
        assertNull(game.getNextStartedActivity());
        assertFalse(EngineActive.IsLoginGoogle());
        // Two main-looper passes are needed before sign-in reports as complete.
        TestGame.idle();
        TestGame.idle();
        assertTrue(EngineActive.IsLoginGoogle());
        assertNull(game.getNextStartedActivity());
        assertNull(Games.Leaderboards.getScore("lb"));

        EngineActive.ShowLeaderboard("lb");
        Intent one = game.getNextStartedActivity();
        assertEquals(Games.ACTION_SHOW_LEADERBOARD, one.getAction());
        assertEquals("lb", one.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        // An empty leaderboard id opens the list of all leaderboards rather than a single one.
        EngineActive.ShowLeaderboard("");
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, game.getNextStartedActivity().getAction());
        EngineActive.ShowAchievement();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, game.getNextStartedActivity().getAction());
        EngineActive.SubmitScore("lb", 7);
        EngineActive.UnLockAchievement("first");
        EngineActive.IncrementAchievement("steps", 3);
        EngineActive.IncrementAchievement("steps", 2);
        // Only the 7 sent after sign-in is stored; achievement steps add up, 3 + 2 = 5.
        assertEquals(Long.valueOf(7), Games.Leaderboards.getScore("lb"));
        assertTrue(Games.Achievements.isUnlocked("first"));
        assertEquals(5, Games.Achievements.getSteps("steps"));
        assertEquals("Ann", EngineActive.GetPlayerName());
    }
}
