// Stand-in for the (unavailable) Google Play services class Api, for running the app under
// Robolectric. Names an API that a GoogleApiClient is built with; O is the type of its options
// (Void for an API that takes none).
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
