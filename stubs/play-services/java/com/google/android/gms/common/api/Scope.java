// Stand-in for the (unavailable) Google Play services class Scope, for running the app under
// Robolectric.
package com.google.android.gms.common.api;

public final class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
