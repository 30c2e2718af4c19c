// Stand-in for the (unavailable) Google Play services Achievements, for running the app under
// Robolectric. The app reaches it as Games.Achievements. Unlocked achievements and incremented
// steps are kept in memory for tests to read.
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Achievements {

    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();

    /** Use Games.Achievements instead. */
    public Achievements() {
    }

    public void unlock(GoogleApiClient client, String achievementId) {
        synchronized (Achievements.class) {
            unlocked.add(achievementId);
        }
    }

    /**
     * Steps add up with no limit, and the client is not checked. The real service caps steps at
     * the achievement's total and needs a connected client.
     */
    public void increment(GoogleApiClient client, String achievementId, int numSteps) {
        synchronized (Achievements.class) {
            steps.put(achievementId, getStepsForTest(achievementId) + numSteps);
        }
    }

    // ---- for tests ----

    /** For tests: the ids of the achievements unlocked so far. */
    public static synchronized Set<String> getUnlockedForTest() {
        return new HashSet<>(unlocked);
    }

    /** For tests: the steps an incremental achievement got so far, summed (0 if none). */
    public static synchronized int getStepsForTest(String achievementId) {
        Integer n = steps.get(achievementId);
        return n == null ? 0 : n;
    }

    /** For tests: forgets all unlocks and steps. */
    public static synchronized void resetForTest() {
        unlocked.clear();
        steps.clear();
    }
}
