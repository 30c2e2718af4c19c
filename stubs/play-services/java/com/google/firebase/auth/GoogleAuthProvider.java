// Stand-in for the (unavailable) Firebase class GoogleAuthProvider, for running the app under
// Robolectric.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /**
     * As the real one: at least one of the two tokens is needed.
     *
     * @throws IllegalArgumentException if both are null
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential();
    }
}
