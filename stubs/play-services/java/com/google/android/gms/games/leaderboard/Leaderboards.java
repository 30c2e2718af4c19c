// Stand-in for the (unavailable) Google Play services Leaderboards, for running the app under
// Robolectric. The app reaches it as Games.Leaderboards. Submitted scores are kept in memory, per
// leaderboard id, for tests to read; every submission answers GamesStatusCodes.STATUS_OK.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {

    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

    public interface SubmitScoreResult extends Result {
    }

    private static final Map<String, List<Long>> scores = new HashMap<>();

    /** Use Games.Leaderboards instead. */
    public Leaderboards() {
    }

    /**
     * Every score is appended, not only a new best, and the client is not checked. The real
     * service keeps the player's best score and needs a connected client.
     */
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        synchronized (scores) {
            List<Long> list = scores.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<>();
                scores.put(leaderboardId, list);
            }
            list.add(score);
        }
        final Status ok = new Status(GamesStatusCodes.STATUS_OK);
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return ok;
            }
        });
    }

    /** An Intent with action ACTION_VIEW_LEADERBOARDS (no activity answers it). */
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(ACTION_VIEW_LEADERBOARDS);
    }

    // ---- for tests ----

    /** For tests: the scores submitted to a leaderboard, oldest first (empty if none). */
    public static List<Long> getScoresForTest(String leaderboardId) {
        synchronized (scores) {
            List<Long> list = scores.get(leaderboardId);
            return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
        }
    }

    /** For tests: forgets all submitted scores. */
    public static void resetForTest() {
        synchronized (scores) {
            scores.clear();
        }
    }
}
