// Stand-in for the (unavailable) Google Play services class GoogleSignInOptions, for running the
// app under Robolectric. The options are not used: the account picker is played by the test.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        /**
         * Always returns an empty options object: the options passed to the constructor and the
         * requested id token and email are not kept.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
