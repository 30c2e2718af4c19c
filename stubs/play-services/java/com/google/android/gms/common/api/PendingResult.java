// Stand-in for the (unavailable) Google Play services class PendingResult, for running the app
// under Robolectric. The result is known at once; setResultCallback delivers it to the callback
// on the main looper (posted, as the real one does).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
