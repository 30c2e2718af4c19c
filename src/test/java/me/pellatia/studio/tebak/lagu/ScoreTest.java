/*
 * Robolectric tests of scoreActivity, opened through skor with a count of right answers, a
 * category and the KEY_ADS flag, out of four questions. They check the score and coins shown, the
 * game-over counter, the leaderboard and achievement calls, the interstitial shown every few game
 * overs, and the bonus for sharing. siapkan resets the games and ads libraries, and the tests read
 * them back through their test hooks.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private DataManager dm;

    @Before
    public void siapkan() {
        Ponsel.siapkan();
        dm = new DataManager(RuntimeEnvironment.getApplication());
        Leaderboards.resetForTest();
        Achievements.resetForTest();
        InterstitialAd.resetForTest();
    }

    /**
     * Always reports 4 questions, though benar may be larger, as the 12 in the first test shows.
     */
    private scoreActivity skor(int benar, String kat, boolean iklan) {
        return Ponsel.buka(new Intent(RuntimeEnvironment.getApplication(), scoreActivity.class)
                .putExtra("KEY_RIGHTANS", benar).putExtra("KEY_TOTALQUES", 4)
                .putExtra("KEY_ADS", iklan).putExtra("KEY_KATEGORI", kat));
    }

    private static String teks(TextView t) {
        return t.getText().toString();
    }

    @Test
    public void skorKoinDanPapanPeringkat() {
        dm.setCurrentScore(40);
        scoreActivity s = skor(12, "1", true);
        // The score shown is DataManager's current score, and 12 right answers show 60 coins.
        assertEquals("40", teks(s.scoreText));
        assertEquals("60", teks(s.coinText));
        // Opening the screen counts one game over.
        assertEquals(1, dm.getGameOverCounter());
        // Category 1 posts the current score, 40, to the indo leaderboard; category 2 posts it to
        // western.
        assertEquals(Arrays.asList(40L), Leaderboards.getScoresForTest(s.getString(R.string.leaderboards_indo)));
        // Both step achievements move on by the number of right answers, 12.
        assertEquals(12, Achievements.getStepsForTest(s.getString(R.string.achievements_hits_100_persen)));
        assertEquals(12, Achievements.getStepsForTest(s.getString(R.string.achievements_hitter_melody)));
        assertEquals(Collections.singleton(s.getString(R.string.achievements_asli_indonesia)), Achievements.getUnlockedForTest());
        s.leaderboardsButton.performClick();
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        // The leaderboard screen is started for a result, so it is read from the for-result queue.
        assertEquals(Leaderboards.ACTION_VIEW_LEADERBOARDS, r.intent.getAction());
        s.homeButton.performClick();
        assertEquals(mainmenu.class.getName(), Ponsel.berikutnya(s).getComponent().getClassName());
        // Back goes to the main menu as home does, and it also finishes the screen.
        s.onBackPressed();
        assertEquals(mainmenu.class.getName(), Ponsel.berikutnya(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
        s = skor(0, "2", true);
        assertEquals(Arrays.asList(40L), Leaderboards.getScoresForTest(s.getString(R.string.leaderboards_western)));
        assertTrue(Achievements.getUnlockedForTest().contains(s.getString(R.string.achievements_oversea_listener)));
    }

    @Test
    public void klienGamesDiputusSaatLayarDitutup() {
        ActivityController<scoreActivity> c = Robolectric.buildActivity(scoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), scoreActivity.class).putExtra("KEY_KATEGORI", "1")).setup();
        GoogleApiClient g = c.get().googleApiHelper.getGoogleApiClient();
        c.pause().stop().destroy();
        // Destroying the screen disconnects the games client it connected.
        assertFalse(g.isConnected());
    }

    @Test
    public void iklanSetiapModulus() {
        // Creating adsManager creates the interstitial that later score screens share, and
        // getLatestForTest picks it up.
        new adsManager(Robolectric.buildActivity(Activity.class).get(), "iklan");
        InterstitialAd ad = InterstitialAd.getLatestForTest();
        ad.setLoadedForTest(true);
        skor(0, "1", true);
        // The first game over does not show the ad; the second one does.
        assertFalse(ad.isShowingForTest());
        skor(0, "1", true);
        assertTrue(ad.isShowingForTest());
        ad.closeForTest();
        ad.setLoadedForTest(true);
        // With the modulus set to 3 the counter reaches 3, yet KEY_ADS false keeps the ad hidden.
        dm.setModulusAds(3);
        skor(0, "1", false);
        assertFalse(ad.isShowingForTest());
        assertEquals(3, dm.getGameOverCounter());
    }

    @Test
    public void bagikanWhatsApp() {
        dm.setLocalCoin(10);
        scoreActivity s = skor(2, "1", true);
        s.waShareButton.performClick();
        Intent c = Ponsel.berikutnya(s);
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent kirim = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, kirim.getAction());
        Uri gambar = kirim.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is a content URI under the app's FileProvider authority.
        assertEquals("content", gambar.getScheme());
        assertEquals(s.getPackageName() + ".provider", gambar.getAuthority());
        // The share bonus arrives about two seconds later: still 10 coins at 1900 ms, 35 at 2100
        // ms.
        maju(1900);
        assertEquals(10, dm.getTotalScoreTimer());
        maju(200);
        assertBonus(s);
    }

    private void assertBonus(scoreActivity s) {
        // Both ways of sharing add 25 coins to the 10 seeded, hide both share buttons and show a
        // dialog headed "Selamat!".
        assertEquals(35, dm.getTotalScoreTimer());
        assertEquals(View.GONE, s.waShareButton.getVisibility());
        assertEquals(View.GONE, s.fbShareButton.getVisibility());
        assertEquals("Selamat!", Ponsel.teks(Ponsel.dialog().getWindow().getDecorView()).get(0));
    }

    private static void maju(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void bagikanFacebook() {
        dm.setLocalCoin(10);
        scoreActivity s = skor(2, "1", true);
        s.fbShareButton.performClick();
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        // The share goes out as a for-result request under the Facebook share request code.
        // Returning a result with a postId counts as a finished share, and the bonus follows at
        // once.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), r.requestCode);
        Bundle hasil = new Bundle();
        hasil.putString("postId", "123");
        shadowOf(s).receiveResult(r.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(r.intent, hasil, null));
        assertBonus(s);
    }
}
