/*
 * Drives newLoadingScreenActivity against the game server through four cases. Offline or same
 * version goes to the main menu, and a changed version asks before storing data. A forced update
 * keeps the player on a store link, and a failed version request offers to skip. The helpers wait
 * for dialogs, run the main looper after clicks, and check that nothing starts while the screen
 * waits for a choice.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Dev-mode loading, started by its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class DevLoadingScreenTest {
    /**
     * The dev-mode version path. It is counted to prove that offline starts send no version
     * request, and made to fail for the error dialog.
     */
    private static final String VERSI = "/admin/devmode/getVersion.php";
    private GameServer server;
    private DataManager data;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        server.useAsProxy();
        Ponsel.siapkan();
        // Remote config is reset before each test, so values put by an earlier test, such as
        // version_supported, do not carry over.
        FirebaseRemoteConfig.getInstance().resetForTest();
        data = new DataManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup takes the activity through create, start and resume, which begins the loading.
     */
    private static newLoadingScreenActivity mulai() {
        return Robolectric.buildActivity(newLoadingScreenActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        assertTrue(Ponsel.tunggu(() -> Ponsel.dialog() != null, 30000));
        return (AlertDialog) Ponsel.dialog();
    }

    /** Five seconds of looper clock pass and nothing is started: the screen waits for a choice. */
    private static void tetap(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(Ponsel.berikutnya(a));
    }

    private static void klik(View v) {
        v.performClick();
        // Idling runs what the click posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineOrSameVersionOpensMainMenuAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo jaringan = cm.getActiveNetworkInfo();
        // A null active network makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        newLoadingScreenActivity loading = mulai();
        // launchMainmenu counts 3 s of real time, the looper clock runs apart: 2.5 s of it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 seconds of looper time nothing has been started yet.
        assertNull(Ponsel.berikutnya(loading));
        Ponsel.ikuti(loading, mainmenu.class, 30000);
        // No version request is sent while offline.
        assertEquals(0, server.requestCount(VERSI));

        shadowOf(cm).setActiveNetworkInfo(jaringan);
        server.setDevmodeVersion("dev"); // the stored data is still default.json's
        loading = mulai();
        Ponsel.ikuti(loading, mainmenu.class, 30000);
        // When the versions match, no dialog is shown.
        assertNull(Ponsel.dialog());
        tetap(loading); // once
    }

    @Test
    public void changedVersionNoGoesOnUpdateStoresGameData() {
        server.setVersion("1.1");
        newLoadingScreenActivity loading = mulai();
        AlertDialog d = dialog();
        assertEquals(loading.getString(R.string.askforupdatetitle), shadowOf(d).getTitle().toString());
        tetap(loading);
        // Declining the update keeps the stored data version at "dev"; accepting it later stores
        // "1.1" with its ten questions.
        klik(d.getButton(AlertDialog.BUTTON_NEGATIVE));
        Ponsel.ikuti(loading, mainmenu.class, 30000);
        assertEquals("dev", data.getDataVersion());

        loading = mulai();
        klik(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Ponsel.ikuti(loading, mainmenu.class, 30000);
        assertEquals("1.1", data.getDataVersion());
        assertEquals(10, data.getJsonQuestion().length());
    }

    @Test
    public void forcedUpdateStaysAndOpensStorePageOfServerPackage() {
        server.setDevmodeVersion("paksaupdate");
        server.setDevmodePackage("com.contoh.baru");
        // the version's "paksaupdate", then remote config's version_supported=false, which answers first
        for (int i = 0; i < 2; i++) {
            newLoadingScreenActivity loading = mulai();
            AlertDialog d = dialog();
            tetap(loading);
            // The neutral button opens the store page for the package the server names. Either the
            // market scheme or the web address is accepted.
            klik(d.getButton(AlertDialog.BUTTON_NEUTRAL));
            Intent toko = Ponsel.berikutnya(loading);
            assertEquals(Intent.ACTION_VIEW, toko.getAction());
            assertTrue(toko.getDataString(), toko.getDataString()
                    .matches("(market://|https://play\\.google\\.com/store/apps/)details\\?id=com\\.contoh\\.baru"));
            // After opening the store, the screen still does not move on.
            tetap(loading);
            d.dismiss();
            server.setDevmodeVersion("dev");
            FirebaseRemoteConfig.getInstance().putServerValueForTest("version_supported", "false");
        }
    }

    @Test
    public void failedVersionRequestShowsNoConnectionAbaikanGoesOn() {
        server.failPath(VERSI);
        ActivityController<newLoadingScreenActivity> layar = Robolectric.buildActivity(newLoadingScreenActivity.class).setup();
        newLoadingScreenActivity loading = layar.get();
        assertTrue(Ponsel.tunggu(() -> Ponsel.dialog() != null, 30000));
        layar.pause().resume(); // the dialog is back when the user returns
        // The skip button is the dialog layout's close button, carrying the text Abaikan.
        TextView abaikan = Ponsel.dialog().findViewById(R.id.quizdialogButtonClose);
        assertEquals("Abaikan", abaikan.getText().toString());
        tetap(loading);
        klik(abaikan);
        Ponsel.ikuti(loading, mainmenu.class, 30000);
    }
}
