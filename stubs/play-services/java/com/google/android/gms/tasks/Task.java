// Stand-in for the (unavailable) Google Play services class Task, for running the app under
// Robolectric. The stand-ins only hand out tasks that have already succeeded (Tasks.forResult),
// so getException() is null and failure listeners are never called. Completion listeners are
// posted on the main looper, as the real ones are; the Activity passed with a listener is not
// used to scope it.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Never called back: the task has succeeded. */
    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return this;
    }
}
