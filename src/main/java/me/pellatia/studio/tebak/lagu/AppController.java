/*
 * Keeps the running Application in a static field and builds one Volley RequestQueue on first use,
 * which every request passed to addToRequestQueue joins under the same tag.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley queue that the screens add their requests to.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // The shared tag lets Volley's cancelAll(TAG) cancel all of these requests at once.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
