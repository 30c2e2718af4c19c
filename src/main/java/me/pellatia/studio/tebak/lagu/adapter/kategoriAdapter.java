/*
 * Binds each kategori of the given list to a card row and decides on a tap, from the category's
 * current level and DataManager's downloaded list, whether to buy, download or play. Buying takes
 * coins through DataManager, saves the whole list's unlock state and rebinds the row. Downloading
 * runs on a plain thread, unpacks the zip, then posts back to the main thread to record the
 * category and start quizActivity. The list is changed in place, so its kategori objects carry the
 * unlock state.
 */
package me.pellatia.studio.tebak.lagu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.pellatia.studio.tebak.lagu.DataManager;
import me.pellatia.studio.tebak.lagu.R;
import me.pellatia.studio.tebak.lagu.categoryActivity;
import me.pellatia.studio.tebak.lagu.kelas.kategori;
import me.pellatia.studio.tebak.lagu.quizActivity;

/**
 * The player's categories. A tap buys a locked category with coins, downloads the zip of an
 * unlocked one that is not downloaded yet, or starts the quiz.
 */
public class kategoriAdapter extends RecyclerView.Adapter<kategoriAdapter.MyViewHolder> {
    private String TAG = "kategoriAdapter";
    private Activity mContext;
    private List<kategori> listKategori;
    private DataManager dataManager;
    /**
     * Bound to the main looper so that the download thread's results reach DataManager, dialogs
     * and activities on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public kategoriAdapter(Activity mContext, List<kategori> listKategori) {
        this.mContext = mContext;
        this.listKategori = listKategori;
        this.dataManager = new DataManager(mContext.getApplicationContext());
    }

    @Override
    public int getItemCount() {
        return listKategori.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_holder_kategori, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        final kategori cat = listKategori.get(position);

        holder.catNameTxt.setText(cat.getCatName());
        holder.catRow.setBackgroundColor(mContext.getResources().getColor(cat.getCatColor()));
        // Only level 0 counts as locked: a price of 100 shows "Terkunci - 100 Koin". Any other
        // level writes an empty string, which also clears text left on a recycled row.
        holder.catPriceTxt.setText(cat.getCurrentLevel() == 0 ? "Terkunci - " + cat.getCatPrice() + " Koin" : "");
        Glide.with(mContext)
                .load(cat.getCatImg().replace("\"", ""))
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.catImg);
        holder.catRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the lock is checked first, so a locked category is never
                // downloaded before it is bought. An unlocked one is downloaded only while its id
                // is missing from the downloaded list.
                if (cat.getCurrentLevel() == 0) {
                    // The holder's position at tap time is passed, so notifyItemChanged rebinds
                    // the row that was tapped.
                    bukaKategori(cat, holder.getAdapterPosition());
                } else if (!dataManager.getCatDownloadedList().contains(cat.getCatId())) {
                    unduhKategori(cat);
                } else {
                    mulaiKuis(cat);
                }
            }
        });
    }

    private void bukaKategori(kategori cat, int position) {
        int coin = dataManager.getTotalScoreTimer();
        // With 99 coins and a price of 100, the warning shows and no coins, price or level change.
        if (coin < cat.getCatPrice()) {
            showDialogWarning("Koin Tidak Cukup", "Koin kamu " + coin + ", kategori ini seharga " + cat.getCatPrice() + " koin.");
            return;
        }
        // The argument is a change, not a new total: 150 coins and a price of 100 leave 50.
        dataManager.setTotalScoreTimer(-cat.getCatPrice());
        cat.setCatPrice(0);
        cat.setCurrentLevel(1);
        // The price and level are changed on the shared object first, so the saved list records
        // the category as bought and later binds show no price.
        dataManager.saveUserCatUnlockState(listKategori);
        // The coin label is a static view on categoryActivity, updated directly.
        categoryActivity.totalCoinTxt.setText("" + dataManager.getTotalScoreTimer());
        notifyItemChanged(position);
    }

    /**
     * Downloads the category's zip from DataManager.uploadUrl on a worker thread and unpacks it
     * into files/Telapop, where quizActivity looks for the songs.
     */
    private void unduhKategori(final kategori cat) {
        Toast.makeText(mContext, "Mengunduh " + cat.getCatName() + ".....", Toast.LENGTH_SHORT).show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File dir = new File(mContext.getFilesDir(), "Telapop");
                    dir.mkdirs();
                    // The address is DataManager.uploadUrl followed by the category's zip name.
                    // The stream is unpacked as it arrives, with no temporary file.
                    InputStream input = new URL(DataManager.uploadUrl + cat.getZipName()).openStream();
                    ZipInputStream zip = new ZipInputStream(input);
                    byte[] data = new byte[8192];
                    int count;
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        if (entry.isDirectory()) continue;
                        // Only the last part of each entry's name is kept, so files inside folders
                        // of the zip land directly in Telapop.
                        OutputStream output = new FileOutputStream(new File(dir, new File(entry.getName()).getName()));
                        // read returns -1 at the end of the current entry, so each file receives
                        // only its own entry's bytes.
                        while ((count = zip.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.close();
                    }
                    zip.close();
                    // The category is recorded only after the whole zip is unpacked. A failure
                    // part way leaves it out of the list, so the next tap downloads again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> downloaded = dataManager.getCatDownloadedList();
                            downloaded.add(cat.getCatId());
                            dataManager.storeDownloadedList(downloaded);
                            mulaiKuis(cat);
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "unduhKategori: " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialogWarning("Gagal Mengunduh", mContext.getResources().getString(R.string.noinetconnectionmsg));
                        }
                    });
                }
            }
        }.start();
    }

    private void mulaiKuis(kategori cat) {
        Intent toQuiz = new Intent(mContext, quizActivity.class);
        // The quiz receives the category id as a String extra and the level as an int extra.
        toQuiz.putExtra("KEY_CID", cat.getCatId());
        toQuiz.putExtra("KEY_CLEVEL", cat.getCurrentLevel());
        mContext.startActivity(toQuiz);
    }

    private void showDialogWarning(String title, String text) {
        final Dialog warningDialog = new Dialog(mContext);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.quiz_dialog);
        ((TextView) warningDialog.findViewById(R.id.dialog_universal_warning_title)).setText(title);
        ((TextView) warningDialog.findViewById(R.id.dialog_universal_warning_text)).setText(text);
        warningDialog.findViewById(R.id.quizdialogButtonClose).setVisibility(View.GONE);
        warningDialog.findViewById(R.id.dialog_universal_warning_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        // No dialog is shown while the activity is finishing, which can happen when a download
        // result arrives after the screen has closed.
        if (!mContext.isFinishing()) warningDialog.show();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView catNameTxt, catPriceTxt;
        public ImageView catImg;
        public LinearLayout catRow;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            catRow = itemView.findViewById(R.id.kategoriholder_layout_card);
            catImg = itemView.findViewById(R.id.kategoriholder_imgv_catimg);
            catNameTxt = itemView.findViewById(R.id.kategoriholder_tv_catname);
            catPriceTxt = itemView.findViewById(R.id.kategoriholder_tv_catprice);
        }
    }
}
