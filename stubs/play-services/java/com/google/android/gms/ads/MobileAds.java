// Stand-in for the (unavailable) Google Play services class MobileAds, for running the app under
// Robolectric.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    /**
     * The one RewardedVideoAd of the process, whatever the context. Tests reach it with
     * MobileAds.getRewardedVideoAdInstance(null).
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
