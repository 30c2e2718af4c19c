/*
 * Shows the coin total from DataManager and starts categoryActivity, preTornActivity or
 * NewsActivity from its three buttons. It does not finish itself, so back returns here.
 */
package me.pellatia.studio.tebak.lagu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Main menu: shows the coin total and opens the categories, the tournament and the news.
 */
public class mainmenu extends AppCompatActivity {

    private DataManager dataManager;
    private TextView totalCoinTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);

        // DataManager is created in onCreate because onResume reads from it.
        dataManager = new DataManager(getApplicationContext());
        totalCoinTxt = findViewById(R.id.activitymainmenu_tv_totalcoin);

        Button kategoriButton = findViewById(R.id.activitymainmenu_btn_kategori);
        Button turnamenButton = findViewById(R.id.activitymainmenu_btn_turnamen);
        Button beritaButton = findViewById(R.id.activitymainmenu_btn_berita);

        kategoriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mainmenu.this, categoryActivity.class));
            }
        });
        turnamenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mainmenu.this, preTornActivity.class));
            }
        });
        beritaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mainmenu.this, NewsActivity.class));
            }
        });
    }

    /**
     * The total is read again on every resume, so coins spent or won on screens opened from here
     * show on return. onResume also runs after onCreate, which gives the first value.
     */
    @Override
    protected void onResume() {
        super.onResume();
        totalCoinTxt.setText("" + dataManager.getTotalScoreTimer());
    }
}
