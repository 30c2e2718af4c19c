/*
 * Robolectric tests of quizActivity, the timed song quiz. Each test starts category 1, level 1
 * through mulai and answers by matching button labels against BENAR. maju moves the main looper's
 * clock. The tests check coins through DataManager, the life image, the media player and the
 * intent handed to scoreActivity. The rewarded ad is steered through its test hooks, which siapkan
 * resets before each test together with the shared phone state.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * Titles that count as right answers; any option label not in this list is treated as wrong.
     */
    private static final List<String> BENAR = Arrays.asList(
            "Layang-Layang Biru", "Surat dari Jakarta", "Hujan Sore Kemarin", "Angin Malam Desember");
    private DataManager dm;
    private quizActivity q;
    private ActivityController<quizActivity> layar;
    /**
     * One shared rewarded-ad instance. resetForTest in siapkan keeps its loaded, showing and
     * reward state from leaking between tests.
     */
    private final RewardedVideoAd iklan = MobileAds.getRewardedVideoAdInstance(null);

    @Before
    public void siapkan() {
        Ponsel.siapkan();
        iklan.resetForTest();
        // A DataManager over the same application. Tests use it to seed coins before the quiz
        // starts and to read coins and scores afterwards.
        dm = new DataManager(RuntimeEnvironment.getApplication());
    }

    private void mulai() {
        // layar is kept so a test can drive later lifecycle steps. setup() leaves the quiz resumed
        // with its first song playing.
        layar = Robolectric.buildActivity(quizActivity.class, new Intent(RuntimeEnvironment.getApplication(), quizActivity.class)
                .putExtra("KEY_CID", "1").putExtra("KEY_CLEVEL", 1)).setup();
        q = layar.get();
    }

    private static void maju(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<Button> terlihat() {
        List<Button> l = new ArrayList<>();
        // Checked in option order 1 to 4, so after the fifty-fifty aid the list holds only the two
        // options left.
        for (Button b : new Button[]{q.optionButton1, q.optionButton2, q.optionButton3, q.optionButton4}) {
            if (b.getVisibility() == View.VISIBLE) l.add(b);
        }
        return l;
    }

    private void jawab(boolean benar) {
        for (Button b : terlihat()) {
            // Clicks the first visible option whose membership in BENAR matches the wanted answer,
            // and fails if none matches.
            if (BENAR.contains(b.getText().toString()) == benar) {
                b.performClick();
                return;
            }
        }
        fail("no option");
    }

    private int nyawa() {
        // Compares the resource the life drawable was created from, for example nyawa_2 after one
        // wrong answer.
        return shadowOf(q.lifeImage.getDrawable()).getCreatedFromResId();
    }

    private Intent skor() {
        // Takes the next started intent out of the queue, so a second call sees the one after it.
        Intent i = Ponsel.berikutnya(q);
        assertEquals(scoreActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void tigaJawabanSalahMengakhiriPermainan() {
        mulai();
        jawab(false);
        assertEquals(R.drawable.nyawa_2, nyawa());
        assertEquals(R.raw.falsesound, shadowOf(q.mediaPlayer).getSourceResId());
        // A delay of about a second follows each answer before the next question; 1100 ms gets
        // past it.
        maju(1100);
        jawab(false);
        assertEquals(R.drawable.nyawa_1, nyawa());
        maju(1100);
        jawab(false);
        assertEquals(R.drawable.nyawa_0, nyawa());
        // Losing the last life does not end the round at once; the score screen starts only after
        // the delay.
        assertNull(Ponsel.berikutnya(q));
        maju(1100);
        Intent i = skor();
        assertEquals(0, i.getIntExtra("KEY_RIGHTANS", -1));
        assertEquals(3, i.getIntExtra("KEY_TOTALQUES", -1));
        assertEquals("1", i.getStringExtra("KEY_KATEGORI"));
        assertTrue(i.getBooleanExtra("KEY_ADS", false));
        assertEquals(0, dm.getTotalScoreTimer());
    }

    @Test
    public void jawabanBenarSampaiSoalHabis() {
        mulai();
        assertEquals(4, q.questions.size());
        assertTrue(q.mediaPlayer.isPlaying());
        jawab(true);
        // Each right answer adds 5 coins, so four right answers end at 20.
        assertEquals(5, dm.getTotalScoreTimer());
        assertEquals("5", q.scoreView.getText().toString());
        assertEquals(R.raw.truesound, shadowOf(q.mediaPlayer).getSourceResId());
        int skor1 = dm.getCurrentScore();
        assertTrue(skor1 > 0);
        maju(1100);
        // After more than 20 s on a question, a right answer still earns coins but no longer
        // raises the current score.
        maju(20000);
        jawab(true);
        assertEquals(skor1, dm.getCurrentScore());
        for (int n = 0; n < 2; n++) {
            maju(1100);
            jawab(true);
        }
        maju(1100);
        Intent i = skor();
        assertEquals(4, i.getIntExtra("KEY_RIGHTANS", -1));
        assertEquals(20, dm.getTotalScoreTimer());
    }

    @Test
    public void alatBantuDibayarKoin() {
        dm.setLocalCoin(100);
        mulai();
        // Starts with 100 coins. The timer aid costs 50 and adds at least 15 s, then the
        // fifty-fifty costs the other 50, leaving 0.
        int sisa = q.remainingSeconds;
        q.timerButton.performClick();
        maju(10);
        assertTrue(q.remainingSeconds >= sisa + 15);
        assertEquals(50, dm.getTotalScoreTimer());
        q.fiftyButton.performClick();
        assertEquals(2, terlihat().size());
        // Exactly one of the two options left is a right one.
        assertTrue(BENAR.contains(terlihat().get(0).getText().toString()) != BENAR.contains(terlihat().get(1).getText().toString()));
        assertEquals(0, dm.getTotalScoreTimer());
        // With 0 coins the aid only opens the "Koin Tidak Cukup" dialog.
        q.timerButton.performClick();
        AlertDialog d = (AlertDialog) Ponsel.dialog();
        assertEquals("Koin Tidak Cukup", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        maju(10);
        assertNull(Ponsel.dialog());
        assertEquals(4, terlihat().size());
        // The round's clock, including the bought time, has not run out 160 s later but has run
        // out 10 s after that.
        maju(160000);
        assertNull(Ponsel.berikutnya(q));
        maju(10000);
        skor();
        assertEquals(0, dm.getTotalScoreTimer());
    }

    @Test
    public void koinKurangDitutupDenganKembali() {
        mulai();
        q.timerButton.performClick();
        // Back closes the dialog just as the negative button does. The song keeps playing and the
        // clock counts one second per second.
        Ponsel.dialog().onBackPressed();
        maju(10);
        assertNull(Ponsel.dialog());
        assertTrue(q.mediaPlayer.isPlaying());
        int sisa = q.remainingSeconds;
        // 3000 ms of looper time takes exactly 3 off remainingSeconds.
        maju(3000);
        assertEquals(sisa - 3, q.remainingSeconds);
    }

    @Test
    public void lewatiSampaiSoalTerakhir() {
        dm.setLocalCoin(200);
        mulai();
        for (int n = 1; n <= 3; n++) {
            String lagu = q.questionMp3;
            q.skipButton.performClick();
            assertNotEquals(lagu, q.questionMp3);
            // Each skip costs 50 coins and loads another song, leaving 150, 100 and then 50.
            assertEquals(200 - 50 * n, dm.getTotalScoreTimer());
        }
        // A skip on the last question ends the round, with no right answers.
        q.skipButton.performClick();
        assertEquals(0, skor().getIntExtra("KEY_RIGHTANS", -1));
    }

    @Test
    public void putarUlangLagu() {
        mulai();
        q.replayButton.performClick();
        assertTrue(q.mediaPlayer.isPlaying());
        // The replayed source is the raw resource named by questionMp3 without its .mp3 suffix.
        assertEquals(q.getResources().getIdentifier(q.questionMp3.replace(".mp3", ""), "raw", q.getPackageName()),
                shadowOf(q.mediaPlayer).getSourceResId());
    }

    @Test
    public void keluarPermainan() {
        mulai();
        q.onBackPressed();
        AlertDialog d = (AlertDialog) Ponsel.dialog();
        assertEquals("Keluar Permainan?", shadowOf(d).getTitle().toString());
        // The negative button closes the exit dialog and the quiz goes on. Later, the neutral
        // button ends the quiz through the score screen and finishes the activity.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        maju(10);
        assertNull(Ponsel.dialog());
        assertTrue(q.mediaPlayer.isPlaying());
        int sisa = q.remainingSeconds;
        maju(3000);
        assertEquals(sisa - 3, q.remainingSeconds);
        q.onBackPressed();
        ((AlertDialog) Ponsel.dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        maju(10);
        skor();
        assertTrue(q.isFinishing());
    }

    private void tigaSalah() {
        for (int n = 0; n < 3; n++) {
            maju(1100);
            jawab(false);
        }
    }

    @Test
    public void hidupLagiSetelahIklan() {
        // The rewarded ad has to be loaded before the third wrong answer for the extra-life offer
        // to appear.
        iklan.setLoadedForTest(true);
        mulai();
        tigaSalah();
        String lagu = q.questionMp3;
        Dialog d = Ponsel.dialog();
        assertTrue(Ponsel.teks(d.getWindow().getDecorView()).contains(q.getString(R.string.lbl_tawaran_nyawa)));
        d.findViewById(R.id.dialog_universal_warning_ok).performClick();
        // Accepting hides the offer dialog and shows the ad; the reward then brings back one life.
        assertTrue(iklan.isShowingForTest());
        assertFalse(d.isShowing());
        iklan.rewardForTest("nyawa", 1);
        assertEquals(R.drawable.nyawa_1, nyawa());
        // Closing the ad resumes the same song, with all four options clickable and the clock
        // running.
        iklan.closeForTest();
        assertEquals(lagu, q.questionMp3);
        assertTrue(q.mediaPlayer.isPlaying());
        assertTrue(terlihat().size() == 4 && terlihat().get(0).isClickable());
        int sisa = q.remainingSeconds;
        maju(1100);
        assertEquals(sisa - 1, q.remainingSeconds);
        assertNull(Ponsel.berikutnya(q));
        // Even with an ad loaded again, a second loss brings no second offer. The score screen
        // gets KEY_ADS false and no ad is shown.
        iklan.setLoadedForTest(true);
        jawab(false);
        maju(1100);
        assertFalse(skor().getBooleanExtra("KEY_ADS", true));
        assertFalse(iklan.isShowingForTest());
    }

    @Test
    public void keluarAplikasiSetelahHidupLagi() {
        iklan.setLoadedForTest(true);
        mulai();
        tigaSalah();
        Ponsel.dialog().findViewById(R.id.dialog_universal_warning_ok).performClick();
        iklan.rewardForTest("nyawa", 1);
        iklan.closeForTest();
        // Leaving the app after a revive finishes the quiz instead of only pausing it.
        layar.pause().stop();
        assertTrue(q.isFinishing());
    }

    @Test
    public void tanpaTawaranSaatWaktuHampirHabis() {
        iklan.setLoadedForTest(true);
        mulai();
        // 110 s into the round, three wrong answers bring no offer.
        maju(110000);
        tigaSalah();
        assertNull(Ponsel.dialog());
        maju(1100);
        skor();
    }

    @Test
    public void tawaranIklanDitolakAtauTanpaHadiah() {
        // Both cases run in one test, each with a new quiz. getBooleanExtra's default is the
        // opposite of the expected value, so a missing extra fails the check.
        for (boolean tolak : new boolean[]{true, false}) {
            mulai();
            iklan.setLoadedForTest(true);
            tigaSalah();
            Dialog d = Ponsel.dialog();
            if (tolak) {
                d.findViewById(R.id.quizdialogButtonClose).performClick();
            } else {
                d.findViewById(R.id.dialog_universal_warning_ok).performClick();
                iklan.closeForTest();
            }
            // Declining keeps KEY_ADS true; closing the ad without a reward sends false.
            assertEquals(tolak, skor().getBooleanExtra("KEY_ADS", !tolak));
        }
    }
}
