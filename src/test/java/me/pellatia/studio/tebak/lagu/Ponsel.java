/*
 * Helpers that run the device's side of each test under Robolectric. siapkan clears state that
 * statics carry from one test to the next. tunggu drives the main looper while background threads
 * finish their work. berikutnya, buka and ikuti pass started intents on to new activities, and
 * dialog and teks read what is on screen. ikuti is built from tunggu, berikutnya and buka, so
 * every intent it looks at is taken out of the starting activity's queue.
 */
package me.pellatia.studio.tebak.lagu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.internal.FacebookInitProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part under Robolectric, for the tests and the start: media info for every sound,
 * the main looper run while the app's threads and Volley work, and each activity that the app
 * starts started in turn.
 */
public final class Ponsel {
    private Ponsel() {
    }

    /**
     * What the phone gives a newly started app: media info (every data source plays for one
     * second), INTERNET granted at install, the manifest's FacebookInitProvider run, and a fresh
     * process's empty FileProvider path cache (Robolectric keeps statics between tests).
     */
    public static void siapkan() {
        // MediaInfo takes a duration and a preparation delay in milliseconds, so every source
        // lasts 1000 ms and is prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        try {
            // The field is private, so it is read through reflection. A missing field or refused
            // access is turned into IllegalStateException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (100 ms of its clock a step) until the condition holds; false after the real timeout. */
    public static boolean tunggu(BooleanSupplier kondisi, long batasMs) {
        // The deadline is in wall-clock time. With batasMs 10000, each round sleeps at least 20
        // ms, so there are at most about 500 rounds, each moving the looper clock 100 ms.
        long akhir = System.currentTimeMillis() + batasMs;
        while (System.currentTimeMillis() < akhir) {
            // Moving the looper first runs the main-thread work that is posted or due, so the
            // condition then sees its effects.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (kondisi.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives other threads, such as network responses, time to post
                // their results to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and gives up with false instead of waiting on.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that came true during the final sleep
        // still counts.
        return kondisi.getAsBoolean();
    }

    /** The intent of the next activity that the given one started, or null. */
    public static Intent berikutnya(Activity dari) {
        return shadowOf(dari).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as the phone would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T buka(Intent intent) {
        try {
            // The intent needs an explicit component, or this line throws NullPointerException.
            // setup() drives create, start and resume, so the returned activity is on screen.
            Class<T> kelas = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(kelas, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the given activity starts another one of the class, and starts it. */
    public static <T extends Activity> T ikuti(Activity dari, Class<T> kelas, long batasMs) {
        final Intent[] hasil = new Intent[1];
        tunggu(() -> {
            // getNextStartedActivity removes each intent it returns, so this loop drains the
            // queue. Intents for other classes are dropped for good, and later polls see only
            // newer ones.
            for (Intent i = berikutnya(dari); i != null; i = berikutnya(dari)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(kelas.getName())) {
                    hasil[0] = i;
                    return true;
                }
            }
            return false;
        }, batasMs);
        // The wait's own result is ignored; an empty slot after the timeout is what fails the
        // test.
        if (hasil[0] == null) {
            throw new AssertionError(dari.getClass().getSimpleName() + " did not start " + kelas.getSimpleName());
        }
        return buka(hasil[0]);
    }

    /** The dialog shown last, while it is showing; else null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> teks(View view) {
        List<String> out = new ArrayList<>();
        kumpulkan(view, out);
        return out;
    }

    private static void kumpulkan(View view, List<String> out) {
        // INVISIBLE and GONE both end the walk here, so the whole subtree under such a view is
        // left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited depth-first in index order, so texts come out in layout
                // order.
                kumpulkan(group.getChildAt(i), out);
            }
        }
    }
}
