/*
 * Each step waits up to 120 seconds for the current screen either to start another activity or to
 * show a dialog. It then opens the started activity and prints it, and the server is stopped
 * however the run ends.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): runs the manifest's LAUNCHER under Robolectric against the game server
 * stand-in, starts each activity the app starts, and prints every screen reached with its visible
 * texts, until the main menu or a dialog shows. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        // From here on, the app's network requests go through the game server.
        server.useAsProxy();
        Ponsel.siapkan();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity layar = Ponsel.buka(launcher);
            cetak(layar);
            while (!(layar instanceof mainmenu)) {
                final Activity sekarang = layar;
                final Intent[] berikut = new Intent[1];
                // A lambda cannot assign a local variable, so the started Intent is kept in a
                // one-element array for use after the wait.
                if (!Ponsel.tunggu(() -> (berikut[0] = Ponsel.berikutnya(sekarang)) != null || Ponsel.dialog() != null, 120000)) {
                    System.out.println("(no next screen within 120 s)");
                    return;
                }
                // A dialog, or an Intent that names no component such as an implicit action, ends
                // the run after printing what shows.
                if (berikut[0] == null || berikut[0].getComponent() == null) {
                    Dialog dialog = Ponsel.dialog();
                    System.out.println("== dialog: " + (dialog == null ? "-" : Ponsel.teks(dialog.getWindow().getDecorView())));
                    return;
                }
                layar = Ponsel.buka(berikut[0]);
                cetak(layar);
            }
        } finally {
            server.stop();
        }
    }

    private static void cetak(Activity layar) {
        System.out.println("== " + layar.getClass().getSimpleName() + ": " + Ponsel.teks(layar.getWindow().getDecorView()));
    }
}
