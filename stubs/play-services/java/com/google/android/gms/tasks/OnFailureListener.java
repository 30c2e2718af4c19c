// Stand-in for the (unavailable) Google Play services interface OnFailureListener, for running
// the app under Robolectric.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
