// Stand-in for the (unavailable) Google Play services class AdRequest, for running the app under
// Robolectric. A request carries nothing: there is no ad server.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
