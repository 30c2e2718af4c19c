/*
 * Shows the user's categories in a vertical RecyclerView, next to a banner ad and the stored coin
 * total. onCreate sets up the views, the ad and the layout manager, then calls prepareCategory.
 * That calls getCategories, which loads the list from DataManager and hands it to setupDisplayCat,
 * which builds a fresh kategoriAdapter. The static totalCoinTxt is shared with that adapter, and
 * Back always opens the main menu.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import me.pellatia.studio.tebak.lagu.adapter.kategoriAdapter;
import me.pellatia.studio.tebak.lagu.kelas.kategori;

public class categoryActivity extends AppCompatActivity {

    private Context context;
    private DataManager datamanager;

    private RecyclerView CategoryRV;
    private List<kategori> categoryList;
    LinearLayoutManager layoutManager;
    /**
     * The adapter of the most recently built list; setupDisplayCat replaces it on every call.
     */
    public kategoriAdapter adapter;

    public static TextView totalCoinTxt;
    private ProgressDialog pDialog;
    private void getCategories()
    {
        categoryList = new ArrayList<>();
        // The empty list made just above is replaced at once by the DataManager list, and
        // setupDisplayCat must run after this assignment because it builds the adapter from
        // categoryList.
        categoryList = datamanager.getUserCategoryList();
        setupDisplayCat();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back starts the main menu as a new activity and does not call super, so this screen is
        // not finished here.
        Intent i = new Intent(categoryActivity.this,mainmenu.class);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // kategoriAdapter reaches the coin text through this static; drop it only if it is still
        // this screen's, so a newer category screen keeps its own.
        if (totalCoinTxt == findViewById(R.id.activitycategory_tv_totalcoin)) totalCoinTxt = null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            // Lifts every StrictMode thread check for the main thread, so disk or network work
            // done on it is not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        context = getApplicationContext();

        datamanager = new DataManager(context);


        AdView mAdView = findViewById(R.id.banner_ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        totalCoinTxt = findViewById(R.id.activitycategory_tv_totalcoin);
        // The empty-string concatenation turns the numeric total into text; a total of 120 shows
        // as "120".
        totalCoinTxt.setText(""+datamanager.getTotalScoreTimer());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        CategoryRV = findViewById(R.id.activitycategory_catRV);
        categoryList = new ArrayList<>();
        // Created before prepareCategory runs, because setupDisplayCat attaches this manager and
        // needs CategoryRV already found.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        prepareCategory();
    }
    public void prepareCategory()
    {
        getCategories();
    }

    public void setupDisplayCat()
    {
        // Each call builds a new adapter around the current categoryList and replaces the one on
        // the RecyclerView.
        adapter = new kategoriAdapter(this,categoryList);
        CategoryRV.setLayoutManager(layoutManager);
        CategoryRV.setItemAnimator(new DefaultItemAnimator());
        CategoryRV.setAdapter(adapter);

    }
}
