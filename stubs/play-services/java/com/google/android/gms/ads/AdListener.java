// Stand-in for the (unavailable) Google Play services class AdListener, for running the app under
// Robolectric. Callbacks of an InterstitialAd; both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
