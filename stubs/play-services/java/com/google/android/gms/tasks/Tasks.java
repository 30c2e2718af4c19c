// Stand-in for the (unavailable) Google Play services class Tasks, for running the app under
// Robolectric. Used by the other stand-ins to hand out finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    /** A task that has already succeeded with this result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
