// Stand-in for the (unavailable) Google Play services class RewardItem, for running the app under
// Robolectric. The reward a rewarded video ad gives; made by RewardedVideoAd.rewardForTest.
package com.google.android.gms.ads.reward;

public final class RewardItem {

    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
