// Stand-in for the (unavailable) Google Play services interface ResultCallback, for running the
// app under Robolectric.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
