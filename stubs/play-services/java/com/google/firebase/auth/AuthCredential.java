// Stand-in for the (unavailable) Firebase class AuthCredential, for running the app under
// Robolectric. Made by GoogleAuthProvider.getCredential; carries nothing, as every sign-in succeeds.
package com.google.firebase.auth;

public final class AuthCredential {

    AuthCredential() {
    }
}
