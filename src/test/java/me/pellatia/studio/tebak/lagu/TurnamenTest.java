/*
 * Robolectric tests of the tournament flow: the preTornActivity lobby, the paid entry,
 * TornActivity rounds and tornScoreActivity uploads. Each test starts a local GameServer, routes
 * the app's traffic through it, and stops it afterwards. tunggu is used wherever a request has to
 * finish before a check. masuk logs a player in through DataManager, which also holds coins, the
 * current score and any score not yet uploaded. The server starts with three players at 250, 120
 * and 75 points; pemain_budi holds the 120.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;

import gameserver.GameServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 20-23: tournament lobby, entry, round and score. */
@RunWith(RobolectricTestRunner.class)
public class TurnamenTest {
    /**
     * Titles that count as right answers in every round; option labels not in this list are wrong.
     */
    static final List<String> BENAR = Arrays.asList("Layang-Layang Biru", "Surat dari Jakarta",
            "Hujan Sore Kemarin", "Angin Malam Desember");
    /**
     * Path of the score upload, which tests count and make fail on the server.
     */
    static final String KIRIM = "/admin/submitscore.php";
    GameServer server;
    DataManager dm;

    @Before
    public void mulai() throws Exception {
        Ponsel.siapkan();
        InterstitialAd iklan = InterstitialAd.getLatestForTest();
        // Unloads an interstitial left by an earlier test, so no ad shows unless a test loads one.
        if (iklan != null) iklan.setLoadedForTest(false);
        server = GameServer.start();
        server.useAsProxy();
        dm = new DataManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void selesai() {
        server.stop();
    }

    static Intent ke(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    static String dialog() {
        Dialog d = Ponsel.dialog();
        // Empty when no dialog is showing; otherwise the list form of its visible texts, which
        // tests search with contains.
        return d == null ? "" : Ponsel.teks(d.getWindow().getDecorView()).toString();
    }

    static void ok() {
        Ponsel.dialog().findViewById(R.id.dialog_universal_warning_ok).performClick();
    }

    static void tekan(int tombol) {
        ((AlertDialog) Ponsel.dialog()).getButton(tombol).performClick();
        // Runs 100 ms so the dismissal, and any clock it restarts, take effect.
        jalan(100);
    }

    static void jalan(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void masuk(String gid) {
        // Stores a login session for the given game id, the id the server's scores are keyed by;
        // the other fields are fixed.
        dm.createLoginSession(gid, "Budi Santoso", "budi@pemain.example", "x", "google");
        dm.setLoginNewversion(true);
    }

    preTornActivity lobi() {
        preTornActivity a = Ponsel.buka(ke(preTornActivity.class));
        // The lobby is ready once loading is hidden and the play button is shown.
        assertTrue(Ponsel.tunggu(() -> a.loadingBar.getVisibility() == View.GONE
                && a.playButton.getVisibility() == View.VISIBLE, 10000));
        return a;
    }

    static String baris(preTornActivity a, int i) {
        // Gives a row in the form "[rank, name, score]".
        return Ponsel.teks(a.layoutManager.findViewByPosition(i)).toString();
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void lobiMenyorotPemain() {
        masuk("pemain_budi");
        preTornActivity a = lobi();
        // The entry price comes from the server: 20.
        assertEquals(20, dm.getTourneyPrice());
        assertEquals("PLAY 20", a.playButton.getText().toString());
        assertEquals(View.VISIBLE, a.shareButton.getVisibility());
        assertEquals("[1, Sari Lestari, 250]", baris(a, 0));
        // Only the signed-in player's row, the second here, is tinted with btnShopColor.
        assertNull(a.layoutManager.findViewByPosition(0).getBackground());
        assertEquals(a.getColor(R.color.btnShopColor),
                ((ColorDrawable) a.layoutManager.findViewByPosition(1).getBackground()).getColor());
        assertEquals("2", a.rankText.getText().toString());
        assertEquals(0, a.layoutManager.findLastCompletelyVisibleItemPosition());
        // Tapping the rank scrolls the list until the player's row is completely visible.
        a.rankText.performClick();
        jalan(300);
        assertEquals(1, a.layoutManager.findLastCompletelyVisibleItemPosition());
    }

    @Test
    public void lobiTanpaPemain() {
        preTornActivity a = lobi();
        // Without a login no row is tinted and the rank reads "-".
        assertTrue(Ponsel.tunggu(() -> a.rankList.getChildCount() == 3, 5000));
        assertEquals("[1, Sari Lestari, 250]", baris(a, 0));
        assertEquals("[2, Budi Santoso, 120]", baris(a, 1));
        assertEquals("[3, Andi Pratama, 75]", baris(a, 2));
        for (int i = 0; i < 3; i++) assertNull(a.layoutManager.findViewByPosition(i).getBackground());
        assertEquals("Peringkat: -", a.rankText.getText().toString());
    }

    @Test
    public void lobiTutupDanGagalKeMenu() {
        // A closed tournament shows its notice and hides play, and OK returns to the main menu.
        server.setTourneyEnabled(false);
        preTornActivity a = Ponsel.buka(ke(preTornActivity.class));
        assertTrue(Ponsel.tunggu(() -> dialog().contains("kompetisi belum tersedia"), 10000));
        assertEquals(View.GONE, a.playButton.getVisibility());
        ok();
        assertEquals(mainmenu.class.getName(), Ponsel.berikutnya(a).getComponent().getClassName());
        // A failing check is reported as no connection and also leads back to the menu.
        server.failPath("/admin/isTourneyEnabled.php");
        preTornActivity b = Ponsel.buka(ke(preTornActivity.class));
        assertTrue(Ponsel.tunggu(() -> dialog().contains("No Internet Connection!"), 10000));
        ok();
        assertEquals(mainmenu.class.getName(), Ponsel.berikutnya(b).getComponent().getClassName());
    }

    @Test
    public void mainMembayarHarga() {
        dm.setLocalCoin(40);
        preTornActivity a = lobi();
        // Without a login the share button is hidden.
        assertEquals(View.GONE, a.shareButton.getVisibility());
        a.playButton.performClick();
        assertEquals(TornActivity.class.getName(), Ponsel.berikutnya(a).getComponent().getClassName());
        // Each play takes 20 coins, so 40 becomes 20 and then 0.
        assertEquals(20, dm.getTotalScoreTimer());
        assertEquals("20", a.coinText.getText().toString());
        a.playButton.performClick();
        assertEquals(TornActivity.class.getName(), Ponsel.berikutnya(a).getComponent().getClassName());
        assertEquals(0, dm.getTotalScoreTimer());
    }

    @Test
    public void mainKoinKurang() {
        // 19 coins is one short of the price: the player gets a dialog and no round.
        dm.setLocalCoin(19);
        preTornActivity a = lobi();
        a.playButton.performClick();
        assertTrue(dialog().contains("Koin Tidak Cukup"));
        assertNull(Ponsel.berikutnya(a));
        assertEquals(19, dm.getTotalScoreTimer());
    }

    static Button opsi(TornActivity t, boolean benar) {
        for (Button b : new Button[]{t.option1Button, t.option2Button, t.option3Button, t.option4Button}) {
            // Returns the first visible option of the wanted kind, and fails when none is left.
            if (b.getVisibility() == View.VISIBLE && BENAR.contains(b.getText().toString()) == benar) return b;
        }
        throw new AssertionError("no such option");
    }

    static void jawab(TornActivity t, boolean benar) {
        // Waits up to 5 s of real time for the next question to accept clicks.
        assertTrue(Ponsel.tunggu(() -> t.option1Button.isClickable(), 5000));
        opsi(t, benar).performClick();
    }

    @Test
    public void rondeBenarSemua() {
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        for (int i = 0; i < 4; i++) jawab(t, true);
        // ikuti waits for the round to start the score screen, then opens it.
        tornScoreActivity s = Ponsel.ikuti(t, tornScoreActivity.class, 5000);
        assertEquals(4, s.getIntent().getIntExtra("KEY_RIGHTANS", -1));
        assertTrue(dm.getCurrentScore() > 0);
        assertEquals("" + dm.getCurrentScore(), s.scoreTextView.getText().toString());
    }

    @Test
    public void rondeSkorMenurutKecepatan() {
        dm.setCurrentScore(99);
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        // The 99 set before the round does not survive: a right answer after 20 s leaves the score
        // at 0.
        jalan(20000);
        jawab(t, true);
        assertEquals(0, dm.getCurrentScore());
        assertTrue(Ponsel.tunggu(() -> t.option1Button.isClickable(), 5000));
        jalan(3000);
        jawab(t, true);
        int skor = dm.getCurrentScore();
        // About 3 s in, a right answer scores 11 or 12. The range allows for the 100 ms looper
        // steps that tunggu spends.
        assertTrue(skor == 11 || skor == 12);
    }

    @Test
    public void rondeTigaSalah() {
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        for (int i = 0; i < 3; i++) jawab(t, false);
        tornScoreActivity s = Ponsel.ikuti(t, tornScoreActivity.class, 5000);
        assertEquals(0, s.getIntent().getIntExtra("KEY_RIGHTANS", -1));
    }

    @Test
    public void rondeBantuan() {
        // 150 coins pay 50 each for the fifty-fifty, more time and a skip.
        dm.setLocalCoin(150);
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        t.fiftyButton.performClick();
        int terlihat = 0;
        for (Button b : new Button[]{t.option1Button, t.option2Button, t.option3Button, t.option4Button}) {
            if (b.getVisibility() == View.VISIBLE) terlihat++;
        }
        assertEquals(2, terlihat);
        // The one right option is still among the two left.
        opsi(t, true);
        int waktu = t.timeLeft;
        t.timerButton.performClick();
        jalan(100);
        // More time adds over 10 s.
        assertTrue(t.timeLeft > waktu + 10);
        String lagu = opsi(t, true).getText().toString();
        t.skipButton.performClick();
        // The skip moves to a song whose right option differs.
        assertNotEquals(lagu, opsi(t, true).getText().toString());
        assertEquals(0, dm.getTotalScoreTimer());
        t.skipButton.performClick();
        // A fourth aid with 0 coins opens "Koin Tidak Cukup" instead.
        assertTrue(dialog().contains("Koin Tidak Cukup"));
        tekan(AlertDialog.BUTTON_NEGATIVE);
        assertNull(Ponsel.dialog());
        waktu = t.timeLeft;
        jalan(2000);
        // Closing the dialog lets the clock run again.
        assertTrue(t.timeLeft < waktu);
        dm.setLocalCoin(150);
        // Three more skips pass the remaining three of the four questions and end the round.
        for (int i = 0; i < 3; i++) t.skipButton.performClick();
        Ponsel.ikuti(t, tornScoreActivity.class, 5000);
        assertEquals(0, dm.getTotalScoreTimer());
    }

    @Test
    public void rondeTambahWaktuSkorTetap() {
        dm.setLocalCoin(150);
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        t.timerButton.performClick();
        jawab(t, true);
        // Answering at once after buying time scores 15.
        assertEquals(15, dm.getCurrentScore());
    }

    @Test
    public void rondeDijedaLaluLanjut() {
        ActivityController<TornActivity> c = Robolectric.buildActivity(TornActivity.class, ke(TornActivity.class)).setup();
        TornActivity t = c.get();
        int waktu = t.timeLeft;
        c.pause();
        jalan(3000);
        // While the round is paused the clock stands still. Resuming keeps the round open and the
        // clock runs again.
        assertEquals(waktu, t.timeLeft);
        c.resume();
        assertFalse(t.isFinishing());
        jalan(3000);
        assertTrue(t.timeLeft < waktu);
    }

    @Test
    public void rondeKembali() {
        TornActivity t = Ponsel.buka(ke(TornActivity.class));
        t.onBackPressed();
        assertTrue(dialog().contains("Keluar Permainan?"));
        int waktu = t.timeLeft;
        jalan(3000);
        // The exit dialog stops the clock until it is closed.
        assertEquals(waktu, t.timeLeft);
        tekan(AlertDialog.BUTTON_NEGATIVE);
        jalan(3000);
        assertTrue(t.timeLeft < waktu);
        t.onBackPressed();
        // The neutral button leaves the round through the score screen.
        tekan(AlertDialog.BUTTON_NEUTRAL);
        Ponsel.ikuti(t, tornScoreActivity.class, 5000);
    }

    static Intent hasil(int benar) {
        // KEY_TOTALQUES is one more than the number of right answers.
        return ke(tornScoreActivity.class).putExtra("KEY_RIGHTANS", benar)
                .putExtra("KEY_TOTALQUES", benar + 1).putExtra("KEY_ADS", true);
    }

    @Test
    public void skorTerkirim() {
        masuk("pemain_budi");
        dm.setCurrentScore(30);
        dm.saveUnsubmittedScore(12);
        tornScoreActivity s = Ponsel.buka(hasil(3));
        // The score shown adds the 12 stored as unsent to the current 30.
        assertEquals("42", s.scoreTextView.getText().toString());
        assertTrue(Ponsel.tunggu(() -> dm.getUnsubmittedScore() == 0, 10000));
        // 162 is the server's 120 plus the 42 sent.
        assertEquals(162, (int) server.playerScores().get("pemain_budi"));
        preTornActivity a = lobi();
        assertTrue(Ponsel.tunggu(() -> a.rankList.getChildCount() == 3, 5000));
        assertEquals("[2, Budi Santoso, 162]", baris(a, 1));
    }

    @Test
    public void skorDikirimSetelahIklanDitutup() {
        masuk("pemain_budi");
        Ponsel.buka(ke(TornActivity.class));
        dm.setCurrentScore(30);
        InterstitialAd iklan = InterstitialAd.getLatestForTest();
        iklan.setLoadedForTest(true);
        Ponsel.buka(hasil(2));
        // The score screen shows the loaded interstitial and holds back the upload while it is
        // open; no request arrives during a second of waiting.
        assertTrue(iklan.isShowingForTest());
        Ponsel.tunggu(() -> false, 1000);
        assertEquals(0, server.requestCount(KIRIM));
        iklan.closeForTest();
        // After the ad closes, 30 is added to 120.
        assertTrue(Ponsel.tunggu(() -> server.playerScores().get("pemain_budi") == 150, 10000));
    }

    @Test
    public void skorTerkirimSetelahLayarDitinggal() {
        masuk("pemain_budi");
        dm.setCurrentScore(30);
        dm.saveUnsubmittedScore(12);
        ActivityController<tornScoreActivity> c = Robolectric.buildActivity(tornScoreActivity.class, hasil(3));
        synchronized (server) { // the upload is still pending when the user leaves
            c.setup().pause().stop().destroy();
            // As the phone does after onDestroy: the windows the activity left are removed.
            WindowManagerGlobal.getInstance().closeAll(c.get().getActivityToken(), null, null);
        }
        // The upload begun before destroy still finishes and clears the unsent score.
        assertTrue(Ponsel.tunggu(() -> dm.getUnsubmittedScore() == 0, 10000));
    }

    @Test
    public void skorTidakTerkirimTetapTersimpan() {
        dm.setCurrentScore(30);
        dm.saveUnsubmittedScore(12);
        Ponsel.buka(hasil(3));
        jalan(2000);
        // Without a login nothing is sent.
        assertEquals(0, server.requestCount(KIRIM));
        masuk("pemain_budi");
        server.failPath(KIRIM);
        Ponsel.buka(hasil(3));
        // A failed upload tells the player the score will be sent later, keeps 42 unsent and
        // leaves the server at 120.
        assertTrue(Ponsel.tunggu(() -> dialog().contains("score akan diunggah"), 10000));
        assertEquals(42, dm.getUnsubmittedScore());
        assertEquals(120, (int) server.playerScores().get("pemain_budi"));
        masuk("pemain_baru");
        server.clearFailures();
        Ponsel.buka(hasil(3));
        // With failures cleared, the request for the new id arrives as the second one counted.
        // Even so, the notice shows again and the unsent score grows to 72, the kept 42 plus this
        // round's 30.
        assertTrue(Ponsel.tunggu(() -> server.requestCount(KIRIM) == 2 && dialog().contains("score akan diunggah"), 10000));
        assertEquals(72, dm.getUnsubmittedScore());
    }

    @Test
    public void bagikanWhatsApp() {
        dm.setLocalCoin(10);
        tornScoreActivity s = Ponsel.buka(hasil(0));
        s.waShareButton.performClick();
        Intent pilih = Ponsel.berikutnya(s);
        assertEquals(Intent.ACTION_CHOOSER, pilih.getAction());
        Intent kirim = pilih.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", kirim.getType());
        assertNotNull(kirim.getParcelableExtra(Intent.EXTRA_STREAM));
        // The 25-coin bonus comes about 2 s after sharing: 10 coins at 1900 ms, 35 at 2100 ms.
        jalan(1900);
        assertEquals(10, dm.getTotalScoreTimer());
        jalan(200);
        assertEquals(35, dm.getTotalScoreTimer());
        assertTrue(dialog().contains("Anda mendapatkan bonus koin!"));
        assertEquals(View.GONE, s.waShareButton.getVisibility());
    }
}
