// Stand-in for the (unavailable) Firebase class AuthResult, for running the app under Robolectric.
// The result of a sign-in; the app reads nothing from it.
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {
    }
}
