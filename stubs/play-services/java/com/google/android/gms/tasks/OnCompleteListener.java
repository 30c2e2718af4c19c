// Stand-in for the (unavailable) Google Play services interface OnCompleteListener, for running
// the app under Robolectric.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
