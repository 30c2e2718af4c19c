/*
 * Shows the end-of-game score, uploads it, and offers a WhatsApp share that grants a coin bonus.
 * onCreate adds the unsubmitted score kept by DataManager to the current score, shows the total,
 * and then uploads it. If the stored login flag is set, the upload happens straight away, or only
 * after the interstitial closes when an ad is ready. The upload result decides whether
 * DataManager's unsubmitted score is cleared or replaced by this total, so a failed upload is
 * carried into the next game. The adOpened flag is shared between the ad listener, the share
 * button and onPause, and decides whether leaving the screen finishes the activity.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class tornScoreActivity extends AppCompatActivity {

    /**
     * User data read from DataManager in onCreate; only the user name entry is sent with the
     * score.
     */
    HashMap<String, String> userDetail;
    /**
     * The current score plus any score left over from an earlier failed upload. For example, 40
     * plus a leftover 15 gives 55, and 55 is both shown and submitted.
     */
    int score;
    /**
     * Taken from the KEY_TOTALQUES extra, defaulting to 0 when absent, and sent as the answered
     * field.
     */
    int totalQuestions;

    DataManager dataManager;
    private GoogleApiClient mGoogleApiClient;
    ProgressDialog progressDialog;
    ShareButton fbShareButton;
    Button waShareButton;
    TextView scoreTextView;
    TextView coinTextView;
    Button homeButton;
    Context context;
    Dialog warningDialog;
    TextView plusTextView;

    Dialog noConnectionDialog;
    private static final String TAG = "ScoreActivity";

    // Untuk menerima iklan


    InterstitialAd interstitialAd ;


    private static final String URL_SUBMIT_SCORE = "http://score.example/admin/submitscore.php";

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so reaching the next
     * line means it is installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    /**
     * Writes the bitmap as a PNG named "telapop" + imgName + ".png" in the app's external pictures
     * folder, overwriting any earlier copy; "turnamen" gives telapopturnamen.png. The quality
     * argument of 90 has no effect for PNG, which is lossless. Returns null if the file cannot be
     * opened, and the share then carries no image.
     */
    private Uri getLocalBitmapUri(Bitmap bmp, String imgName) {
        Uri bmpUri = null;
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"telapop"+imgName+".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(getApplicationContext(),getPackageName()+".provider",file);
            } else {
                bmpUri = Uri.fromFile(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Decodes the promo drawable, saves it through getLocalBitmapUri, and sends it with a fixed
     * text. When WhatsApp is installed the intent is pinned to that package; otherwise any app
     * that takes images is offered.
     */
    private void shareToWa() {
        Log.d(TAG, "shareToWa: call function");
        Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.promoturnamen);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        Uri bmpUri = getLocalBitmapUri(shareBitmap,"turnamen");
        intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        intent.putExtra(Intent.EXTRA_TEXT, "Ayo main game tebak lagu populer! Makin banyak main bisa menang pulsa banyak! Download di : http://download.example");
        boolean check_wa_installed = appInstalledOrNot("com.whatsapp");
        if(check_wa_installed){
            intent.setPackage("com.whatsapp"); //only open in WhatsApp
        }
        startActivity(Intent.createChooser(intent, "Select"));
    }

    /**
     * Not cancelable, and the close button is hidden, so only OK dismisses it. It is shown after
     * an upload fails, whatever the cause.
     */
    private void showDialogNoConnection() {
        noConnectionDialog = new Dialog(this);
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.setContentView(R.layout.quiz_dialog);

        TextView okButton = noConnectionDialog.findViewById(R.id.dialog_universal_warning_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                noConnectionDialog.dismiss();

            }
        });
        TextView closeButton = noConnectionDialog.findViewById(R.id.quizdialogButtonClose);
        closeButton.setVisibility(View.GONE);

        TextView textView = noConnectionDialog.findViewById(R.id.dialog_universal_warning_text);

        textView.setText("Kesalahan pada jaringan internet anda, score akan diunggah pada permainan selanjutnya, pastikan koneksi anda baik saat itu.");

        noConnectionDialog.setCancelable(false);
        noConnectionDialog.show();
    }


    /**
     * Posts the name, answered count and score as form fields. Only a body of exactly "sukses" or
     * "registered" counts as success and sets the unsubmitted score to 0. Any other body or a
     * network error stores the full submitted total as unsubmitted. That total already includes
     * the earlier leftover, so the leftover is not counted twice; in the 55 example, a failure
     * stores 55, and a next game of 30 submits 85.
     */
    private void submitScore(final String name, final int answered, final int score){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_SUBMIT_SCORE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Compared with equals, so whitespace or a trailing newline in the body
                        // counts as a failure.
                        if (response.equals("sukses") || response.equals("registered")) {
                            Log.d("SUBMIT SCORE", "SUKSESS!!!!!!!");
                            dataManager.saveUnsubmittedScore(0);
                            progressDialog.dismiss();
                        }
                        else {
                            Log.d("SUBMIT SCORE", "GAGAL RESPONSE : " + response);
                            progressDialog.dismiss();
                            dataManager.saveUnsubmittedScore(score);
                            // The reply can arrive after the screen is closing, and showing a
                            // dialog then would fail, hence the isFinishing check.
                            if (!isFinishing()) {
                                showDialogNoConnection();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error)
                    {
                        // Shows the raw Volley error text before the retry notice.
                        Toast.makeText(tornScoreActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        dataManager.saveUnsubmittedScore(score);
                        if (!isFinishing()) {
                            showDialogNoConnection();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("namapengguna", name);
                params.put("answered", String.valueOf(answered));
                params.put("score", String.valueOf(score));
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Goes to the main menu and finishes this screen instead of returning to the game screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(tornScoreActivity.this, mainmenu.class);
        startActivity(intent);
        tornScoreActivity.this.finish();
    }

    /**
     * True while the interstitial or the share chooser covers the screen; while it is true,
     * onPause does not finish the activity.
     */
    Boolean adOpened =false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score);

        context = getApplicationContext();

        totalQuestions = getIntent().getIntExtra("KEY_TOTALQUES", 0);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Mengupload Score");
        progressDialog.setMessage("Harap tunggu...");
        progressDialog.setCancelable(false);

        plusTextView = findViewById(R.id.textView2plus);
        plusTextView.setVisibility(View.GONE);

        scoreTextView = findViewById(R.id.activityscore_tv_scoretxt);
        coinTextView = findViewById(R.id.activityscore_tv_cointxt);
        coinTextView.setVisibility(View.GONE);

        homeButton = findViewById(R.id.activityscore_btn_home);

        fbShareButton = findViewById(R.id.fb_share_btn);
        fbShareButton.setVisibility(View.GONE);

        waShareButton = findViewById(R.id.wa_share_btn);


        dataManager = new DataManager(context);

        userDetail = dataManager.getUserDetail();
        // Must be read before submitScore runs, because a successful upload resets the unsubmitted
        // part to 0.
        score = dataManager.getCurrentScore() + dataManager.getUnsubmittedScore();

        scoreTextView.setText(score + "");


        interstitialAd = adsManager.getAd();

        // With the login flag unset, nothing is uploaded, and the unsubmitted score is left as it
        // was.
        if (dataManager.getLoginNewVersion()){
            if ( interstitialAd != null ){
                Log.d(TAG, "onCreate: tes");

                // The upload waits until the ad closes, so the progress dialog never shows
                // underneath the ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        progressDialog.show();
                        submitScore(userDetail.get(DataManager.KEY_USER_NAME), totalQuestions, score);
                        adOpened = false;
                    }
                    @Override
                    public void onAdOpened() {

                        super.onAdOpened();
                        adOpened = true;
                    }
                });
                // The flag is set right after show() as well as in onAdOpened, so a pause that
                // comes before the open callback does not finish the screen.
                interstitialAd.show();
                adOpened = true;
            }else {
                progressDialog.show();
                submitScore(userDetail.get(DataManager.KEY_USER_NAME), totalQuestions, score);
            }
        } else {
            Log.d(TAG, "onAuthStateChanged:signed_out");
        }

        // Does not call finish here; onPause does that when adOpened is false.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(tornScoreActivity.this, mainmenu.class);
                startActivity(intent);
            }
        });



        waShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser opens over this screen like the ad, so onPause keeps it for the bonus.
                adOpened = true;
                shareToWa();

                // The bonus is given after a fixed 2000 ms whether or not anything was actually
                // sent. It sets the total score timer to 25, shows the bonus dialog and hides the
                // button. adOpened stays true afterwards, so later pauses no longer finish the
                // screen.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataManager.setTotalScoreTimer(25);
                        showDialogWarning("Anda mendapatkan bonus koin!");
                        waShareButton.setVisibility(View.GONE);
                    }
                }, 2000);

            }
        });

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for anything other than the ad or the share chooser finishes it, so
        // returning later cannot repeat the upload from onCreate.
        if (!adOpened){

            finish();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An upload answering later then finds the dialog already gone.
        progressDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reuses the shared dialog layout with the title "Selamat!". The close button is hidden but
     * still wired, and back or an outside tap can cancel the dialog. Show is skipped while
     * finishing, because the delayed bonus callback can run after the screen has begun closing.
     */
    public void showDialogWarning(String warning) {
        warningDialog = new Dialog(this);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.quiz_dialog);

        TextView textTitleView = warningDialog.findViewById(R.id.dialog_universal_warning_title);
        textTitleView.setText("Selamat!");

        TextView textView = warningDialog.findViewById(R.id.dialog_universal_warning_text);
        textView.setText("" + warning);

        TextView okButton = warningDialog.findViewById(R.id.dialog_universal_warning_ok);
        TextView closeButton = warningDialog.findViewById(R.id.quizdialogButtonClose);
        closeButton.setVisibility(View.GONE);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                warningDialog.dismiss();
            }
        });

        warningDialog.setCancelable(true);
        if (!isFinishing()) {
            warningDialog.show();
        }
    }
}
