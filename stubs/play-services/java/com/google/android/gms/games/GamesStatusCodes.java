// Stand-in for the (unavailable) Google Play services class GamesStatusCodes, for running the app
// under Robolectric.
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }
}
