/*
 * Opens NewsActivity with its requests going through the game server. It checks the two news rows
 * and the share chooser, and that a failed news request hides the progress and shows the
 * no-connection toast.
 */
package me.pellatia.studio.tebak.lagu;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 24: the news list and sharing an item. */
@RunWith(RobolectricTestRunner.class)
public class BeritaTest {

    @Test
    public void beritaDanBagikan() throws Exception {
        GameServer server = GameServer.start();
        server.useAsProxy();
        try {
            NewsActivity a = Ponsel.buka(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
            RecyclerView.LayoutManager lm = a.layoutManager;
            // Waits until both rows are laid out and both images have loaded, since the list and
            // its images arrive asynchronously.
            assertTrue(Ponsel.tunggu(() -> lm.getChildCount() == 2
                    && gambar(lm.findViewByPosition(0)) && gambar(lm.findViewByPosition(1)), 10000));
            // Each row's texts come in view order: title, date, body, then the share label.
            assertEquals("[Kategori Dangdut Hadir!, 2020-01-10, Kategori baru Dangdut sudah bisa dimainkan"
                    + " gratis. Ayo tebak lagunya!, Bagikan]", Ponsel.teks(lm.findViewByPosition(0)).toString());
            assertEquals("[Turnamen Mingguan Dibuka, 2020-01-17, Ikuti turnamen mingguan dan kumpulkan skor"
                    + " tertinggi untuk masuk peringkat., Bagikan]", Ponsel.teks(lm.findViewByPosition(1)).toString());
            lm.findViewByPosition(1).findViewById(R.id.newsholder_rbtv_shareBtn).performClick();
            // Sharing wraps an ACTION_SEND Intent that carries the body text inside a chooser
            // Intent.
            Intent pilih = Ponsel.berikutnya(a);
            assertEquals(Intent.ACTION_CHOOSER, pilih.getAction());
            Intent kirim = pilih.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, kirim.getAction());
            assertTrue(kirim.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ikuti turnamen mingguan"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void gagalMemuatBeritaMenyembunyikanProgresDanMemberiTahu() throws Exception {
        GameServer server = GameServer.start();
        server.useAsProxy();
        // Every request to the news path now fails, so the error branch runs.
        server.failPath("/admin/getNews.php");
        try {
            NewsActivity a = Ponsel.buka(new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class));
            assertTrue(Ponsel.tunggu(() -> a.loadingProgress.getVisibility() == View.GONE, 10000));
            assertEquals(a.getString(R.string.noinetconnectionmsg), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }

    /**
     * A row counts as ready only when it exists and its news image has a drawable.
     */
    private static boolean gambar(View baris) {
        return baris != null && ((ImageView) baris.findViewById(R.id.newsholder_imgv_imgnews)).getDrawable() != null;
    }
}
