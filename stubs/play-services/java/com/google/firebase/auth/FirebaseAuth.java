// Stand-in for the (unavailable) Firebase class FirebaseAuth, for running the app under
// Robolectric. There is no Firebase server: every sign-in succeeds.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    /** Only named by the app (an unused field), so it declares nothing. */
    public interface AuthStateListener {
    }

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    /**
     * Needs no initialized FirebaseApp; the real getInstance throws IllegalStateException without
     * one.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** A task that has already succeeded. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forResult(new AuthResult());
    }
}
