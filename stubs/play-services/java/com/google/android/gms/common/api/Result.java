// Stand-in for the (unavailable) Google Play services interface Result, for running the app under
// Robolectric.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
