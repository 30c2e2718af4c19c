// Stand-in for the (unavailable) Google Play services class GoogleSignInResult, for running the
// app under Robolectric.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    /** True when an account was chosen. */
    public boolean isSuccess() {
        return account != null;
    }

    /** The chosen account, or null when not isSuccess(). */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
