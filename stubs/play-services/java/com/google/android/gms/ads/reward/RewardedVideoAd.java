// Stand-in for the (unavailable) Google Play services RewardedVideoAd, for running the app under
// Robolectric. The app gets the one shared instance from MobileAds.getRewardedVideoAdInstance.
// There is no ad server, so loadAd() never loads; a test loads the ad with setLoadedForTest(true),
// and after show() plays the user with rewardForTest(...) and closeForTest(). Listener calls are
// made directly, on the caller's thread.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * A final class with a public constructor here; in Play services RewardedVideoAd is an interface,
 * and apps get it only from MobileAds.getRewardedVideoAdInstance.
 */
public final class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean showing;

    /** Use MobileAds.getRewardedVideoAdInstance(context) instead. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Does not load: there is no ad server. */
    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing unless the ad is loaded. A loaded ad is used up (no longer loaded), counts as
     * showing and tells its listener onRewardedVideoAdOpened() then onRewardedVideoStarted().
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    // ---- for tests ----

    /**
     * For tests: marks the ad loaded (true) or not loaded (false), as if the ad server had answered.
     * Loading tells the listener onRewardedVideoAdLoaded().
     */
    public void setLoadedForTest(boolean loaded) {
        this.loaded = loaded;
        if (loaded && listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    /** For tests: true between show() of a loaded ad and closeForTest(). */
    public boolean isShowingForTest() {
        return showing;
    }

    /**
     * For tests: the showing video plays to its end; tells the listener onRewardedVideoCompleted()
     * then onRewarded(new RewardItem(type, amount)). The ad stays showing until closeForTest().
     *
     * @throws IllegalStateException if the ad is not showing
     */
    public void rewardForTest(String type, int amount) {
        if (!showing) {
            throw new IllegalStateException("the rewarded video ad is not showing");
        }
        if (listener != null) {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem(type, amount));
        }
    }

    /**
     * For tests: the user closes the showing ad; tells the listener onRewardedVideoAdClosed().
     *
     * @throws IllegalStateException if the ad is not showing
     */
    public void closeForTest() {
        if (!showing) {
            throw new IllegalStateException("the rewarded video ad is not showing");
        }
        showing = false;
        if (listener != null) {
            listener.onRewardedVideoAdClosed();
        }
    }

    /** For tests: back to the state of a new instance (not loaded, not showing, no listener). */
    public void resetForTest() {
        listener = null;
        loaded = false;
        showing = false;
    }
}
