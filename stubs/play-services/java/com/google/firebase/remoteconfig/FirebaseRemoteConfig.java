// Stand-in for the (unavailable) Firebase class FirebaseRemoteConfig, for running the app under
// Robolectric. There is no Firebase server: what a fetch brings is what a test gave
// setServerValuesForTest (nothing by default). As in the real one, fetched values are only seen
// after activateFetched(); a key without an activated value gives its default from setDefaults,
// else false / 0 / "".
//
// getInstance() takes no Context, but setDefaults(int) must read an XML resource of the app. The
// application is found through the framework's hidden ActivityThread.currentApplication(), called
// by reflection (it is there on devices and under Robolectric, but not in the public SDK).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> server = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored here, so no mode or fetch limit they set has any effect.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * Replaces the defaults with those of an XML resource of the form
     * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;k&lt;/key&gt;&lt;value&gt;v&lt;/value&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;.
     */
    public synchronized void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read remote config defaults " + resourceId, e);
        } finally {
            parser.close();
        }
        defaults.clear();
        defaults.putAll(read);
    }

    /** A task that has already succeeded; the server's values are now the fetched ones. */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        // cacheExpirationSeconds is ignored: every fetch copies the server values anew. The real
        // fetch reuses cached values younger than that age.
        fetched = new HashMap<>(server);
        return Tasks.forResult(null);
    }

    /** Makes the fetched values the active ones. False when nothing was fetched since the last call. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** "true", "1", "yes", "y", "on" are true; "false", "0", "no", "n", "off", "" are false (any case). */
    public synchronized boolean getBoolean(String key) {
        for (String value : valuesOf(key)) {
            String v = value.trim().toLowerCase(Locale.ROOT);
            // Unlike the real class, which also reads "t" as true and "f" as false, single-letter
            // "t" and "f" match neither list here and fall through to the default.
            if (v.matches("true|1|yes|y|on")) {
                return true;
            }
            if (v.matches("false|0|no|n|off|")) {
                return false;
            }
        }
        return false;
    }

    public synchronized long getLong(String key) {
        for (String value : valuesOf(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a number: try the default
            }
        }
        return 0L;
    }

    public synchronized String getString(String key) {
        List<String> values = valuesOf(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    /** The activated value of the key, then its default, each when present. */
    private List<String> valuesOf(String key) {
        List<String> values = new ArrayList<>(2);
        if (active.get(key) != null) {
            values.add(active.get(key));
        }
        if (defaults.get(key) != null) {
            values.add(defaults.get(key));
        }
        return values;
    }

    private static Context currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot find the application for remote config defaults", e);
        }
        throw new IllegalStateException("no application yet for remote config defaults");
    }

    // ---- for tests ----

    /**
     * For tests: the values the Firebase server holds from now on, key to value (as strings, e.g.
     * "false", "3"). The next fetch() brings them; the app sees them after activateFetched().
     */
    public synchronized void setServerValuesForTest(Map<String, String> values) {
        server.clear();
        server.putAll(values);
    }

    /** For tests: one value the Firebase server holds from now on (see setServerValuesForTest). */
    public synchronized void putServerValueForTest(String key, String value) {
        server.put(key, value);
    }

    /** For tests: forgets the server values, the fetched and activated values and the defaults. */
    public synchronized void resetForTest() {
        server.clear();
        fetched = null;
        active.clear();
        defaults.clear();
    }
}
