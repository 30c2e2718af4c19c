/*
 * Drives loadingscreenActivity against the game server. It covers the first start's data and song
 * download with its progress text, no network without stored data, and a newer server version. It
 * also covers a failed version request, an unsupported app version from remote config, Google
 * sign-in, and playing as a guest. Request counts on the server show which steps ran, and each
 * test waits for the main menu or a dialog before checking stored DataManager values.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
    /**
     * One song of category "3", counted to see whether songs are downloaded again.
     */
    private static final String LAGU = "/telapop/upload/dangdut_satu.mp3";
    /**
     * The question request, counted to see whether the data is fetched again.
     */
    private static final String SOAL = "/admin/getQuestionNew.php";
    private GameServer server;
    private DataManager data;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        server.useAsProxy();
        Ponsel.siapkan();
        // Reset so that remote config values put by an earlier test do not leak into the next one.
        FirebaseRemoteConfig.getInstance().resetForTest();
        data = new DataManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static loadingscreenActivity mulai() {
        return Robolectric.buildActivity(loadingscreenActivity.class).setup().get();
    }

    private static void keMenu(Activity a) {
        // Waits up to 60 seconds for the loading screen to start the main menu.
        Ponsel.ikuti(a, mainmenu.class, 60000);
    }

    private static Dialog tungguDialog() {
        assertTrue(Ponsel.tunggu(() -> Ponsel.dialog() != null, 60000));
        return Ponsel.dialog();
    }

    private static void klik(View v) {
        v.performClick();
        // Idling runs what the click posted to the main looper before the test looks at its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String judul(Dialog d) {
        // The title is read through the AlertDialog shadow, so the dialog is cast.
        return shadowOf((AlertDialog) d).getTitle().toString();
    }

    @Test
    public void firstStartDownloadsDataAndReachableSongsSecondStartGoesStraightThrough() {
        loadingscreenActivity loading = mulai();
        List<String> status = new ArrayList<>();
        // Collects each progress line the status text shows while the data downloads.
        loading.statusTv.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().startsWith("Mengunduh Data.... ")) {
                    status.add(s.toString());
                }
            }
        });
        keMenu(loading);
        // The first start stores version 1.0, three categories and ten questions.
        assertEquals("1.0", data.getDataVersion());
        assertEquals(3, data.getJsonCategories().length());
        assertEquals(10, data.getJsonQuestion().length());
        // The song is saved in the app's files folder with the server file's 3448 bytes.
        assertEquals(3448, loading.getFileStreamPath("dangdut_satu.mp3").length());
        assertTrue(loading.getFileStreamPath("dangdut_dua.mp3").exists());
        // level 2 of "3", the locked "2" and the bundled songs are not fetched
        for (String f : new String[]{"dangdut_tiga.mp3", "barat_satu.mp3", "lagu_satu.mp3", "truesound.mp3"}) {
            assertFalse(f, loading.getFileStreamPath(f).exists());
        }
        // the last progress shows all of the total
        assertTrue(status.toString(), status.get(status.size() - 1).matches("Mengunduh Data\\.\\.\\.\\. (\\S+)/\\1MB \\(\\d+%\\)"));
        int soal = server.requestCount(SOAL);
        int lagu = server.requestCount(LAGU);

        // A second start with the data in place sends no new question or song requests.
        keMenu(mulai());
        assertEquals(lagu, server.requestCount(LAGU));
        assertEquals(soal, server.requestCount(SOAL));
    }

    @Test
    public void noNetworkWithoutDataOpensSettingsOrExits() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo jaringan = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        loadingscreenActivity loading = mulai();
        // Without a network or stored data, the negative button closes the screen.
        klik(((AlertDialog) tungguDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(loading.isFinishing());

        loading = mulai();
        AlertDialog d = (AlertDialog) tungguDialog();
        assertEquals("No Internet Connection", judul(d));
        assertEquals(loading.getString(R.string.memerlukankoneksi), shadowOf(d).getMessage().toString());
        // The neutral button opens the system settings, and nothing is fetched while offline.
        klik(d.getButton(AlertDialog.BUTTON_NEUTRAL));
        Intent setelan = Ponsel.berikutnya(loading);
        assertEquals(Settings.ACTION_SETTINGS, setelan.getAction());
        assertEquals(0, server.requestCount(SOAL));
        // back from the settings with the network on: the data is fetched and the main menu opens
        shadowOf(cm).setActiveNetworkInfo(jaringan);
        shadowOf(loading).receiveResult(setelan, Activity.RESULT_CANCELED, null);
        keMenu(loading);
    }

    @Test
    public void newServerVersionNoKeepsDataUpdateDownloadsIt() {
        keMenu(mulai());
        // With the server at 1.1 after data 1.0 was stored, declining keeps 1.0 and the next start
        // asks again. Accepting fetches the questions once more and stores 1.1.
        server.setVersion("1.1");
        loadingscreenActivity loading = mulai();
        klik(((AlertDialog) tungguDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        keMenu(loading);
        assertEquals("1.0", data.getDataVersion());
        int soal = server.requestCount(SOAL);

        loading = mulai();
        Dialog d = tungguDialog();
        assertEquals(loading.getString(R.string.askforupdatetitle), judul(d));
        klik(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE));
        keMenu(loading);
        assertEquals("1.1", data.getDataVersion());
        assertEquals(soal + 1, server.requestCount(SOAL));
    }

    @Test
    public void failedVersionRequestIgnoredGoesOnOkCloses() {
        keMenu(mulai());
        // A failed version request with data present offers Abaikan to go on. The OK button
        // instead finishes the screen.
        server.failPath("/admin/getVersion.php");
        loadingscreenActivity loading = mulai();
        TextView abaikan = tungguDialog().findViewById(R.id.quizdialogButtonClose);
        assertEquals("Abaikan", abaikan.getText().toString());
        klik(abaikan);
        keMenu(loading);

        loading = mulai();
        klik(tungguDialog().findViewById(R.id.dialog_universal_warning_ok));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void unsupportedVersionOpensStorePageOfRemoteConfigUrl() {
        // Remote config marks the version unsupported and names the package. The dialog's neutral
        // button then opens that package's store page.
        FirebaseRemoteConfig.getInstance().putServerValueForTest("version_supported", "false");
        FirebaseRemoteConfig.getInstance().putServerValueForTest("url_playstore", "com.contoh.baru");
        loadingscreenActivity loading = mulai();
        Dialog d = tungguDialog();
        assertEquals("Great News!", judul(d));
        klik(((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL));
        Intent toko = Ponsel.berikutnya(loading);
        assertEquals(Intent.ACTION_VIEW, toko.getAction());
        assertTrue(toko.getDataString(), toko.getDataString()
                .matches("(market://|https://play\\.google\\.com/store/apps/)details\\?id=com\\.contoh\\.baru"));
    }

    @Test
    public void googleSignInStoresSessionAndRegistersPlayerOnce() {
        loadingscreenActivity loading = mulai();
        keMenu(loading);
        // Both sign-ins send a register request, yet the server lists the player only once. The
        // session stores the Google id as the user name and "google" as the login method.
        for (int i = 0; i < 2; i++) { // "sukses", then "registered"
            klik(loading.findViewById(R.id.sign_in_button));
            Intent masuk = Ponsel.berikutnya(loading);
            assertEquals(GoogleSignInApi.ACTION_SIGN_IN, masuk.getAction());
            shadowOf(loading).receiveResult(masuk, Activity.RESULT_OK, GoogleSignInApi.createSignInResultIntent(
                    "g-77", "token", "ana@contoh.id", "Ana", "http://foto.example/ana.png"));
            keMenu(loading);
        }
        assertEquals(2, server.requestCount("/admin/registerUser.php"));
        assertEquals(1, Collections.frequency(server.registeredPlayers(), "g-77"));
        Map<String, String> u = data.getUserDetail();
        assertEquals("g-77", u.get(DataManager.KEY_USER_NAME));
        assertEquals("ana@contoh.id", u.get(DataManager.KEY_USER_EMAIL));
        assertEquals("Ana", u.get(DataManager.KEY_USER_DISPLAYNAME));
        assertEquals("http://foto.example/ana.png", u.get(DataManager.KEY_USER_PP_URL));
        assertEquals("google", u.get(DataManager.KEY_USER_LOGINWITH));
        assertTrue(data.getLoginNewVersion());
    }

    @Test
    public void playAsGuestStoresGuestSessionAndOpensMainMenu() {
        loadingscreenActivity loading = mulai();
        klik(loading.findViewById(R.id.loadingactivity_btn_playasguest));
        // The guest button starts the main menu at once and stores a logged-in guest session.
        assertEquals(mainmenu.class.getName(), Ponsel.berikutnya(loading).getComponent().getClassName());
        assertTrue(data.isLoginAsGuest());
        assertEquals("true", data.getUserDetail().get(DataManager.KEY_ISLOGGEDIN));
        keMenu(loading); // the loading goes on meanwhile; let it end before the next test
    }
}
