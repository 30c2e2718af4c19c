/*
 * Checks categoryActivity and its kategoriAdapter against the game server. It covers the main
 * menu's buttons, the category rows, and buying with enough and with too few coins. It also covers
 * downloading and unpacking a category before its quiz, a failed download, and playing a category
 * already downloaded. Each test starts from DataManager's stored state, with the coin total set
 * first where it matters.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gameserver.GameServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import me.pellatia.studio.tebak.lagu.kelas.QuestAndAnswer;
import me.pellatia.studio.tebak.lagu.kelas.kategori;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KategoriTest {
    private GameServer server;
    private DataManager dm;

    @Before
    public void siapkan() throws Exception {
        Ponsel.siapkan();
        server = GameServer.start();
        server.useAsProxy();
        dm = new DataManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tutup() {
        server.stop();
    }

    private static String teks(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Row i's card layout carries the click listener and the background color. The holder must
     * already be laid out, or findViewHolderForAdapterPosition returns null.
     */
    private static View baris(categoryActivity k, int i) {
        RecyclerView rv = k.findViewById(R.id.activitycategory_catRV);
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.kategoriholder_layout_card);
    }

    @Test
    public void menuUtamaMembukaLayarDanKembali() {
        dm.setLocalCoin(70);
        mainmenu m = Robolectric.buildActivity(mainmenu.class).setup().get();
        assertEquals("70", teks(m, R.id.activitymainmenu_tv_totalcoin));
        m.findViewById(R.id.activitymainmenu_btn_turnamen).performClick();
        // The turnamen and berita buttons are checked only by the Intent they start. The kategori
        // button is followed into categoryActivity, whose back returns to the main menu.
        assertEquals(preTornActivity.class.getName(), Ponsel.berikutnya(m).getComponent().getClassName());
        m.findViewById(R.id.activitymainmenu_btn_berita).performClick();
        assertEquals(NewsActivity.class.getName(), Ponsel.berikutnya(m).getComponent().getClassName());
        m.findViewById(R.id.activitymainmenu_btn_kategori).performClick();
        categoryActivity k = Ponsel.ikuti(m, categoryActivity.class, 5000);
        k.onBackPressed();
        Ponsel.ikuti(k, mainmenu.class, 5000);
    }

    @Test
    public void daftarKategori() {
        dm.setLocalCoin(30);
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        assertEquals("30", teks(k, R.id.activitycategory_tv_totalcoin));
        String[] nama = {"Lagu Indonesia", "Lagu Barat", "Dangdut"};
        for (int i = 0; i < 3; i++) {
            View v = baris(k, i);
            // With 30 coins only the second category is locked, at 100 coins, so only its row
            // shows the price line; the others show the name alone.
            assertEquals(i == 1 ? Arrays.asList(nama[i], "Terkunci - 100 Koin") : Arrays.asList(nama[i]), Ponsel.teks(v));
            // Row colors follow DataManager.colors by position.
            assertEquals(k.getResources().getColor(DataManager.colors[i]), ((ColorDrawable) v.getBackground()).getColor());
        }
    }

    @Test
    public void beliKategori() {
        dm.setLocalCoin(150);
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        // 150 coins buy the 100-coin category and leave 50. The stored list then holds price 0 and
        // level 1 for it.
        baris(k, 1).performClick();
        assertEquals(50, dm.getTotalScoreTimer());
        kategori c = dm.getUserCategoryList().get(1);
        assertEquals(0, c.getCatPrice());
        assertEquals(1, c.getCurrentLevel());
        assertEquals("50", teks(k, R.id.activitycategory_tv_totalcoin));
        // notifyItemChanged rebinds on the looper, so the price line is gone only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Lagu Barat"), Ponsel.teks(baris(k, 1)));
    }

    @Test
    public void koinKurang() {
        dm.setLocalCoin(99);
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        // 99 coins are one short: the warning shows, and the coins, the price and the started
        // screens stay unchanged.
        baris(k, 1).performClick();
        assertEquals("Koin Tidak Cukup", Ponsel.teks(Ponsel.dialog().getWindow().getDecorView()).get(0));
        assertEquals(99, dm.getTotalScoreTimer());
        assertEquals(100, dm.getUserCategoryList().get(1).getCatPrice());
        assertNull(Ponsel.berikutnya(k));
    }

    @Test
    public void unduhKategoriLaluMain() throws Exception {
        // the server's questions, as the loading screen stores them
        dm.storeDataQuestion(new JSONObject(new String(Files.readAllBytes(server.home().resolve("data/questions.json")),
                StandardCharsets.UTF_8)).getJSONArray("questions"));
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        // Dangdut is unlocked but not downloaded, so the tap downloads its zip and unpacks three
        // songs into Telapop. It then opens the quiz at category "3", level 1.
        baris(k, 2).performClick();
        quizActivity q = Ponsel.ikuti(k, quizActivity.class, 10000);
        assertEquals("3", q.getIntent().getStringExtra("KEY_CID"));
        assertEquals(1, q.getIntent().getIntExtra("KEY_CLEVEL", 0));
        assertTrue(dm.getCatDownloadedList().contains("3"));
        for (String lagu : new String[]{"dangdut_satu.mp3", "dangdut_dua.mp3", "dangdut_tiga.mp3"}) {
            assertTrue(new File(k.getFilesDir(), "Telapop/" + lagu).isFile());
        }
        // The quiz plays its current question's file from the unpacked folder.
        assertEquals(DataSource.toDataSource(k.getFilesDir() + "/Telapop/" + q.questionMp3), shadowOf(q.mediaPlayer).getDataSource());
        // level 1: the two level-1 questions of category "3", not question "10" of level 2
        assertEquals(2, q.questions.size());
        for (QuestAndAnswer soal : q.questions) {
            assertNotEquals("10", soal.getQid());
        }
    }

    @Test
    public void unduhGagal() {
        // With the zip request failing, the warning shows, the downloaded list keeps only category
        // "1", and no quiz starts.
        server.failPath("/telapop/upload/kategori3.zip");
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        baris(k, 2).performClick();
        assertTrue(Ponsel.tunggu(() -> Ponsel.dialog() != null, 10000));
        assertEquals("Gagal Mengunduh", Ponsel.teks(Ponsel.dialog().getWindow().getDecorView()).get(0));
        assertEquals(Arrays.asList("1"), dm.getCatDownloadedList());
        assertNull(Ponsel.berikutnya(k));
    }

    @Test
    public void mainKategoriTerunduh() {
        // Category "1" is already downloaded, so the tap starts the quiz at once with no download.
        categoryActivity k = Robolectric.buildActivity(categoryActivity.class).setup().get();
        baris(k, 0).performClick();
        Intent i = Ponsel.berikutnya(k);
        assertEquals(quizActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("KEY_CID"));
        assertEquals(1, i.getIntExtra("KEY_CLEVEL", 0));
    }
}
