// Stand-in for the (unavailable) Firebase class FirebaseRemoteConfigSettings, for running the app
// under Robolectric. Carries no setting.
package com.google.firebase.remoteconfig;

/**
 * Unlike Firebase's Builder, this one offers no setters.
 */
public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
