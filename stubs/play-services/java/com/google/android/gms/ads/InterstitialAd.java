// Stand-in for the (unavailable) Google Play services class InterstitialAd, for running the app
// under Robolectric. There is no ad server, so an ad is never loaded by loadAd(); a test loads it
// with setLoadedForTest(true). Listener calls are made directly, on the caller's thread.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private static InterstitialAd latest;

    private AdListener listener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
        synchronized (InterstitialAd.class) {
            latest = this;
        }
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Does not load: there is no ad server. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing unless the ad is loaded. A loaded ad is used up (no longer loaded), counts as
     * showing and tells its listener onAdOpened().
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    // ---- for tests ----

    /** For tests: the InterstitialAd constructed last in this process, or null. */
    public static synchronized InterstitialAd getLatestForTest() {
        return latest;
    }

    /** For tests: forgets the InterstitialAd constructed last. */
    public static synchronized void resetForTest() {
        latest = null;
    }

    /** For tests: marks this ad loaded (true) or not loaded (false), as if the ad server had answered. */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
    }

    /** For tests: true between show() of a loaded ad and closeForTest(). */
    public boolean isShowingForTest() {
        return showing;
    }

    /**
     * For tests: the user closes the showing ad; tells the listener onAdClosed().
     *
     * @throws IllegalStateException if the ad is not showing
     */
    public void closeForTest() {
        if (!showing) {
            throw new IllegalStateException("the interstitial ad is not showing");
        }
        showing = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
