/*
 * Shows the end-of-round score screen, then rewards sharing and reports the result to Play Games.
 * onCreate reads the round results from the launching Intent, bumps a game-over counter in
 * DataManager to pace interstitial ads, and wires the home, leaderboard and two share buttons.
 * Both share paths end the same way: they store a bonus of 25 through setTotalScoreTimer, show a
 * congratulation dialog and hide both share buttons. The inner GoogleApiHelper starts connecting
 * when the activity is created, and on its first connection it submits currentScore to a
 * leaderboard chosen by category and updates achievements from rightAnswers.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Each field below is filled in onCreate; the inner GoogleApiHelper reads currentScore,
 * rightAnswers and category from here when it connects.
 */
public class scoreActivity extends Activity {
    int currentScore;
    int bonusTimer;
    int totalQuestions;
    int rightAnswers;
    Button homeButton;
    Button leaderboardsButton;
    Context context;
    TextView scoreText;
    TextView coinText;
    InterstitialAd interstitialAd;
    DataManager dataManager;
    Button waShareButton;
    ShareButton fbShareButton;
    String category;
    Boolean adsEnabled;
    GoogleApiHelper googleApiHelper;
    private final static String TAG = "ScoreActivity";
    private ShareContent shareContent;
    CallbackManager callbackManager;
    Dialog warningDialog;
    /**
     * Holds the last bitmap produced by drawTextToBitmap, which is the image handed to the
     * Facebook photo share.
     */
    Bitmap bitmap;

    /**
     * Returns true when the package manager knows the given package name and false when the lookup
     * throws NameNotFoundException.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Writes bmp as a PNG into the app's external Pictures directory as "telapop" + imgName +
     * ".png", so each call with the same imgName overwrites the previous file. PNG is lossless, so
     * the quality argument 90 has no effect. Returns null when the file cannot be opened.
     */
    private Uri getLocalBitmapUri(Bitmap bmp, String imgName) {
        Uri bmpUri = null;
        File file =  new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "telapop"+imgName+".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // From API 24 on, the Uri comes from the FileProvider whose authority is the package
            // name plus ".provider", which must match a provider declared for the app; older
            // versions use a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                bmpUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            } else {
                bmpUri = Uri.fromFile(file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Uses the same lookup as appInstalledOrNot, but for the fixed Facebook app package; onCreate
     * uses the result to choose between photo and link share content.
     */
    private boolean isFbInstalled(){
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            installed =  true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    /**
     * Saves the sharegeneral drawable to a file through getLocalBitmapUri and sends it with a
     * promotional text through an ACTION_SEND chooser.
     */
    private void shareToWa(){
        Log.d(TAG, "shareToWa: call function");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharegeneral);
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap,"western"));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Ayo main game tebak lagu populer bersamaku! Apa kamu bisa menandingi skorku? Download di : http://link.example/telapop");
        // The Intent is limited to the named messaging package only when it is installed;
        // otherwise the chooser lists every app that accepts image shares.
        if (appInstalledOrNot("com.whatsapp")) sendIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sendIntent,"Select"));
    }

    /**
     * Draws gText onto a mutable copy of the gResId drawable and returns that copy; it also stores
     * it in the bitmap field. Returns null if decoding or copying runs out of memory, and onCreate
     * then falls back to link content.
     */
    public Bitmap drawTextToBitmap(Context gContext, int gResId, String gText) {
        try {
            Resources resources = gContext.getResources();
            float scale = resources.getDisplayMetrics().density;
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inScaled false the resource keeps its stored pixel size whatever the device
            // density, so the fixed offsets below apply to the image's own pixels.
            o.inScaled = false;
            o.inDither = false;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeResource(resources, gResId, o);
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }
            // Canvas needs a mutable bitmap, and the decoded one may be immutable, so the drawing
            // goes onto a copy made with isMutable set to true.
            bitmap = bitmap.copy(bitmapConfig, true);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(236, 240, 241));
            // The text size grows with screen density, so a density of 2.0 gives 84 pixels.
            paint.setTextSize((int) (42 * scale)); // text size in pixels
            Rect bounds = new Rect();
            paint.getTextBounds(gText, 0, gText.length(), bounds);
            // x is the left start of the text, not its centre: a 1200-pixel-wide image gives (1200
            // - 60) / 2 = 570. The measured bounds are not used in this calculation.
            int x = (bitmap.getWidth() - 60) / 2;
            int y = bitmap.getHeight() / 2;
            // ascent is negative, so subtracting the average of descent and ascent moves the
            // baseline down until the text's vertical middle sits on y. For example, y = 315,
            // ascent -40 and descent 10 give 315 - (-15) = 330.
            canvas.drawText(gText, x, (int) (y - ((paint.descent() + paint.ascent()) / 2)), paint);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Forwards every result to callbackManager so that the Facebook share dialog can deliver its
     * outcome to the FacebookCallback registered on fbShareButton.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back opens the main menu and finishes this screen, so the score screen does not stay on the
     * back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, mainmenu.class));
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide VM policy with one built without any checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        setContentView(R.layout.activity_score);
        context = getApplicationContext();
        //banner ad
        AdView mAdView = findViewById(R.id.banner_ads);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        FacebookSdk.sdkInitialize(context);

        // Construction starts the Play Games connection right away. onConnected later reads
        // currentScore, rightAnswers and category, which are filled in further down in this
        // method.
        googleApiHelper = new GoogleApiHelper(context);
        totalQuestions = getIntent().getIntExtra("KEY_TOTALQUES", 0);
        rightAnswers = getIntent().getIntExtra("KEY_RIGHTANS", 0);
        category = getIntent().getStringExtra("KEY_KATEGORI");
        //cek ads state
        adsEnabled = getIntent().getBooleanExtra("KEY_ADS", true);
        Log.d(TAG, "adsIsnotShowed score: "+adsEnabled.toString());
        dataManager = new DataManager(context);
        // The counter rises once for each time this screen is created and drives the ad pacing
        // check below.
        dataManager.setGameOverCounter(dataManager.getGameOverCounter()+1);

        scoreText = findViewById(R.id.activityscore_tv_scoretxt);
        coinText = findViewById(R.id.activityscore_tv_cointxt);
        homeButton = findViewById(R.id.activityscore_btn_home);
        leaderboardsButton = findViewById(R.id.activityscore_btn_leaderboards);
        fbShareButton = findViewById(R.id.fb_share_btn);
        waShareButton = findViewById(R.id.wa_share_btn);

        currentScore = dataManager.getCurrentScore();
        scoreText.setText(""+currentScore);
        // Each right answer is shown as 5 coins, so 8 right answers display 40.
        coinText.setText(""+rightAnswers*5);
        dataManager.setTotalScoreTimer(bonusTimer);
        interstitialAd = adsManager.getAd();
        // An interstitial is shown only on every getModulusAds()-th game over: with a modulus of
        // 3, counts 3, 6 and 9 show one, if ads are enabled and adsManager had an ad ready.
        if (((dataManager.getGameOverCounter() % dataManager.getModulusAds()) == 0) && adsEnabled) {
            Log.d(TAG, "wayahe tampil ");
            if (interstitialAd != null) interstitialAd.show();
        }
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tomainmenu = new Intent(scoreActivity.this, mainmenu.class);
                startActivity(tomainmenu);
            }
        });

        // callbackManager is created only when the SDK reports itself initialized. It has to exist
        // before registerCallback and onActivityResult use it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        } else {
            callbackManager = CallbackManager.Factory.create();
            Log.d(TAG, "onCreate: fbsdk connected");
        }

        leaderboardsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleApiHelper.isConnected()) {
                    Log.d(TAG, "onClick leaderboards: connected ");
                    // Opens the Play Games screen listing every leaderboard, with request code 2.
                    // Nothing happens beyond a log line while the client is not connected.
                    startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(googleApiHelper.getGoogleApiClient()), 2);
                } else Log.d(TAG, "onClick leaderboards: not connected");
            }
        });

        waShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWa();
                // The bonus is granted 2 seconds after the chooser is launched, whatever the user
                // does in it. Hiding both share buttons keeps the bonus from being claimed again
                // on this screen.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataManager.setTotalScoreTimer(25);
                        showDialogWarning("Anda mendapatkan bonus koin!");
                        waShareButton.setVisibility(View.GONE);
                        fbShareButton.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        });

        // A successful Facebook share grants the same bonus and hides both buttons, like the other
        // share path. Cancel and error only show a toast, so the user can try again.
        fbShareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: sukses sharing");
                Toast.makeText(context, "SHARE SUKSES", Toast.LENGTH_LONG).show();
                dataManager.setTotalScoreTimer(25);
                showDialogWarning("Anda mendapatkan bonus koin!");
                fbShareButton.setVisibility(View.GONE);
                waShareButton.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
                Toast.makeText(context, "SHARE DIBATALKAN", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(context, "SHARE ERROR", Toast.LENGTH_LONG).show();
            }
        });

        ShareContent content;
        // With the Facebook app installed, the score is drawn onto the fbshare image and shared as
        // a photo with the hashtag. If drawing fails, or the app is missing, a store link with a
        // quote naming the score is shared instead, and only the first fallback carries the
        // hashtag.
        if (isFbInstalled()) {
            Bitmap shareBmp = drawTextToBitmap(context,R.drawable.fbshare,String.valueOf(currentScore));
            if (shareBmp != null) {
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(shareBmp)
                        .build();
                content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#tebaklagupopuler").build())
                        .build();
            } else {
                content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(getResources().getString(R.string.playstore_url)))
                        .setQuote("Aku baru saja meraih skor " + currentScore + " Di Game Tebak Lagu")
                        .setShareHashtag(new ShareHashtag.Builder().setHashtag("#tebaklagupopuler").build())
                        .build();
            }
        } else {
                    content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(getResources().getString(R.string.playstore_url)))
                            .setQuote("Aku baru saja meraih skor "+currentScore+" Di Game Tebak Lagu")
                            .build();
                }
        fbShareButton.setShareContent(content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Releases the Games connection made in onCreate; disconnect does nothing unless the
        // client is connected.
        super.onDestroy();
        googleApiHelper.disconnect();
    }

    /**
     * Receives the result of each leaderboard submission made in onConnected and only logs whether
     * its status code was STATUS_OK.
     */
    class myLeaderBoardSubmitScoreCallback implements ResultCallback<Leaderboards.SubmitScoreResult> {
        @Override
        public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
            if (submitScoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK){
                Log.d(TAG, "onResult: score submitted");
            } else {
                Log.d(TAG, "onResult: "+submitScoreResult.getStatus().toString());
            }
        }
    }

    /**
     * Builds and starts connecting a Games client as soon as it is constructed; callers must check
     * isConnected() before each use. onDestroy disconnects it.
     */
    public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private final String TAG = "score";
        GoogleApiClient googleApiClient;
        Context context;
        /**
         * Set on the first onConnected call so that reconnects after onConnectionSuspended do not
         * submit the score or increment achievements again.
         */
        boolean scoreSubmitted;

        public GoogleApiHelper(Context context) {
            this.context = context;
            buildGoogleApiClient();
            connect();
        }

        /**
         * Builds the client for the Games API and scope and registers this helper for both the
         * connection callbacks and the failure callback, which are how submission is triggered.
         */
        private void buildGoogleApiClient() {
            googleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }

        public void connect() {
            if (googleApiClient != null) {
                googleApiClient.connect();
            }
        }

        public void disconnect() {
            if (googleApiClient != null && googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }

        public GoogleApiClient getGoogleApiClient() {
            return googleApiClient;
        }

        public boolean isConnected() {
            if (googleApiClient != null) {
                return googleApiClient.isConnected();
            }
            return false;
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Connecting is asynchronous, so the score goes out here once connected. A reconnect
            // after a suspension calls this again; the score and achievements go out only once.
            if (scoreSubmitted) return;
            scoreSubmitted = true;
            //leaderboards
            if (googleApiHelper.isConnected()) {
                Log.d(TAG, "submitscore: connected");
                // Categories "1", "2" and "3" each map to their own leaderboard string resource;
                // any other value, including one of different length, goes to the general
                // new_leaderboards board.
                if (category.equalsIgnoreCase("1")) {
                    Games.Leaderboards.submitScoreImmediate(googleApiHelper.getGoogleApiClient(), getString(R.string.leaderboards_indo), currentScore).setResultCallback(new myLeaderBoardSubmitScoreCallback());
                } else if (category.equalsIgnoreCase("2")) {
                    Games.Leaderboards.submitScoreImmediate(googleApiHelper.getGoogleApiClient(), getString(R.string.leaderboards_western), currentScore).setResultCallback(new myLeaderBoardSubmitScoreCallback());
                } else if (category.equalsIgnoreCase("3")) {
                    Games.Leaderboards.submitScoreImmediate(googleApiHelper.getGoogleApiClient(), getString(R.string.leaderboards_dangdut), currentScore).setResultCallback(new myLeaderBoardSubmitScoreCallback());
                } else {
                    Games.Leaderboards.submitScoreImmediate(googleApiHelper.getGoogleApiClient(), getString(R.string.new_leaderboards), currentScore).setResultCallback(new myLeaderBoardSubmitScoreCallback());
                }
                // Both incremental achievements advance by the number of right answers, so a round
                // with 12 right answers adds 12 steps to each.
                Games.Achievements.increment(googleApiHelper.getGoogleApiClient(), getString(R.string.achievements_hits_100_persen),rightAnswers);
                Games.Achievements.increment(googleApiHelper.getGoogleApiClient(), getString(R.string.achievements_hitter_melody),rightAnswers);
                // Category "1" unlocks asli_indonesia at 10 or more right answers and goodlistener
                // at 25 or more. Category "2" unlocks oversea_listener after any round, even one
                // with 0 right answers.
                if (category.equals("1") && (rightAnswers>=25)) Games.Achievements.unlock(googleApiHelper.getGoogleApiClient(), getString(R.string.achievements_indonesian_goodlistener));
                if (category.equals("2")) Games.Achievements.unlock(googleApiHelper.getGoogleApiClient(), getString(R.string.achievements_oversea_listener));
                if (category.equals("1") && (rightAnswers>=10)) Games.Achievements.unlock(googleApiHelper.getGoogleApiClient(), getString(R.string.achievements_asli_indonesia));
            } else Log.d(TAG, "submitscore: not connected");
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "onConnectionFailed: connectionResult.toString() = " + connectionResult.toString());

            // Failures without a resolution are only logged. A resolution flow, such as sign-in,
            // is started only when DataManager reports that the user has Play Games active, and it
            // uses request code 1.
            if (!connectionResult.hasResolution()) {
                return;
            }
            if (dataManager.isUserGplayActive()) {
                try {
                    connectionResult.startResolutionForResult(scoreActivity.this, 1);
                } catch (IntentSender.SendIntentException e) {
                    Log.e(TAG, "Exception while starting resolution activity", e);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(TAG, "onConnectionSuspended: googleApiClient.connect()");
            googleApiClient.connect();
        }
    }

    /**
     * Builds a new dialog from the quiz_dialog layout on every call and stores it in
     * warningDialog, so the listeners below dismiss the most recent dialog.
     */
    public void showDialogWarning(String message){

        warningDialog = new Dialog(this);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.quiz_dialog);
        TextView title = warningDialog.findViewById(R.id.dialog_universal_warning_title);
        title.setText("Selamat!");
        TextView body = warningDialog.findViewById(R.id.dialog_universal_warning_text);
        body.setText(""+message);
        TextView button = warningDialog.findViewById(R.id.dialog_universal_warning_ok);
        TextView closeBtn = warningDialog.findViewById(R.id.quizdialogButtonClose);
        // The close button is hidden, so the dialog closes through OK or, because it is
        // cancelable, through back or a touch outside.
        closeBtn.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        warningDialog.setCancelable(true);
        // Showing a dialog on an activity that is finishing would fail. This matters because the
        // share bonus callbacks can fire after the user has left the screen.
        if (!isFinishing()) warningDialog.show();

    }

}
