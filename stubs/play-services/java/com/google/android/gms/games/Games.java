// Stand-in for the (unavailable) Google Play services class Games, for running the app under
// Robolectric. Leaderboards and Achievements keep what the app sends in memory (see their
// ...ForTest methods).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    /** Play Games takes no options here, hence Void. */
    public static final Api<Void> API = new Api<>("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final Achievements Achievements = new Achievements();

    private Games() {
    }
}
