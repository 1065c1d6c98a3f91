/*
 * Plain stand-in for Google Play Games' Games entry points (com.google.android.gms:play-services-games),
 * which is not part of this project. Scores and achievements are kept in this process's memory.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;

public class Games {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();

    public static class LeaderboardsApi {
        private final HashMap<String, Long> best = new HashMap<String, Long>();

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /**
         * Keeps the highest score per leaderboard in memory and ignores the client, so it records
         * even when not connected, while the real API sends the score to the Play Games servers.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            if (old == null || score > old) {
                best.put(leaderboardId, score);
            }
        }

        /** Best score submitted to the leaderboard, or null when none was. */
        public Long getScore(String leaderboardId) {
            return best.get(leaderboardId);
        }
    }

    public static class AchievementsApi {
        private final HashSet<String> unlocked = new HashSet<String>();
        private final HashMap<String, Integer> steps = new HashMap<String, Integer>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public void unlockImmediate(GoogleApiClient client, String id) {
            unlocked.add(id);
        }

        public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
            // Steps add up with no cap and never unlock the achievement, unlike Play Games, which
            // unlocks it once the total reaches its step count.
            steps.put(id, getSteps(id) + numSteps);
        }

        public boolean isUnlocked(String id) {
            return unlocked.contains(id);
        }

        public int getSteps(String id) {
            Integer n = steps.get(id);
            return n == null ? 0 : n;
        }
    }

    public static class PlayersApi {
        /** Display name of the local stand-in player. */
        public static String playerName = Build.MODEL;

        public Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player(playerName) : null;
        }
    }
}
