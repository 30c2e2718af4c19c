/*
 * Runs a timed song-guessing round: questions of category "1" are read from DataManager's JSON,
 * shuffled, and shown one at a time with their audio and four shuffled answer buttons. One
 * MyCounter countdown spans the whole round, and it is cancelled and rebuilt from timeLeft
 * whenever play pauses and resumes (dialogs, lifecycle, rewarded ads, extra time). Its ticks keep
 * timeLeft and the live roundScore current, and selectanswer reads both when an option is tapped.
 * Answers advance through displaynextquestion after a one-second handler delay, skips advance at
 * once, and running out of questions, time or lives ends in gotoScore. The timer, skip and 50/50
 * aids are paid from DataManager's getTotalScoreTimer total, and GoogleApiHelper connects to Play
 * Games for achievements.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.pellatia.studio.tebak.lagu.kelas.QuestAndAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TornActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {
    private static final String TAG = "quiz";

    TextView scoreView , timerView, scoreLabel;
    ProgressBar timeProgress;
    ImageView lifeImage;
    ImageButton replayButton ;
    Button option1Button , option2Button , option3Button , option4Button ;
    Button timerButton , skipButton, fiftyButton;
    /**
     * questionStartTime is the timeLeft value at the moment the current question was shown, and
     * roundScore is the live score rewritten on every tick.
     */
    int questionIndex , correctCount , wrongCount ,scoreTimer, questionStartTime, roundScore ;
    MyCounter questionTimer;
    ArrayList<QuestAndAnswer> questions = new ArrayList<QuestAndAnswer>();
    String categoryId , audioFile , option1Text ,option2Text  , option3Text , option4Text , correctAnswer ;
    Context appContext;
    MediaPlayer mediaPlayer;
    /**
     * Seconds per question that earn a time bonus; an answer after this many seconds adds nothing.
     */
    private static final int questTimer = 15;
    int questionCount = 0;
    /**
     * Lives per round; the life icon shows lives minus wrongCount.
     */
    private static int lives = 3;
    DataManager dataManager;
    /**
     * Seconds left in the round, rewritten on each tick; 150 is only the value before the first
     * tick.
     */
    int timeLeft = 150;
    long lastSecond = 0;
    private boolean isDoubleAvail = false;
    private GoogleApiHelper googleApiHelper;
    Dialog rewardDialog;
    RewardedVideoAd rewardedVideoAd;
    /**
     * showAds is sent to the score screen as KEY_ADS, and paused marks that onPause stopped the
     * countdown so onResume knows to restart it.
     */
    Boolean showAds = true, rewarded = false, paused = false;
    /**
     * Carries the delayed advance and game-end tasks; gotoScore and onDestroy clear it so none
     * runs after the round.
     */
    Handler handler = new Handler();

    /**
     * Replaces the running countdown with one 16 seconds longer than timeLeft, then charges
     * DataManager.hargaTimer. Example: at 140 seconds left the new countdown runs 156 seconds, and
     * because 140 is at least 135 the progress bar's maximum becomes 156. Without enough total the
     * aid dialog opens instead and nothing changes.
     */
    private void addTimerAction() {

        if (dataManager.getTotalScoreTimer() >= DataManager.hargaTimer) {

            questionTimer.cancel();
            // timeLeft adalah durasi sisa yang sudah dipakai dalam satu soal
            // maka timeLeft ditambah dengan durasi timer yang ditambahkan
            if (timeLeft >= 135) {
                timeProgress.setMax(timeLeft + 16);
            }

            questionTimer = new MyCounter((timeLeft + 16) * 1000, 1000);
            questionTimer.start();
            // The question's start moves up with the countdown, so the extra time does not count
            // as time spent on it.
            questionStartTime += 16;
            // Called with the negated price; the score view then shows the total read back.
            dataManager.setTotalScoreTimer(-DataManager.hargaTimer);
            scoreView.setText("" + dataManager.getTotalScoreTimer());
        } else {
            showCoinKurang();
        }
    }

    /**
     * Hides all four options, then shows again the one whose text matches the answer, ignoring
     * case, plus one of the other three chosen by shuffling them. Buttons are matched by displayed
     * text because setCurrentQuestion spreads the option texts over the buttons at random. The
     * price is charged after the buttons change; without enough total the aid dialog opens
     * instead.
     */
    private void fifty2action() {
        //mengilangkan 2 pilihan jawaban yang salah
        String correct = questions.get(questionIndex).getAnswer();
        Log.d(TAG, "fifty2action: correct =" + correct);
        if (dataManager.getTotalScoreTimer() >= DataManager.hargaFifty2) {
            List<Button> wrong = new ArrayList<>();

            option1Button.setVisibility(View.INVISIBLE);
            option2Button.setVisibility(View.INVISIBLE);
            option3Button.setVisibility(View.INVISIBLE);
            option4Button.setVisibility(View.INVISIBLE);

            if (correct.equalsIgnoreCase(option1Button.getText().toString())) {
                option1Button.setVisibility(View.VISIBLE);
                wrong.add(option2Button);
                wrong.add(option3Button);
                wrong.add(option4Button);
                Collections.shuffle(wrong);
                wrong.get(0).setVisibility(View.VISIBLE);
            } else if (correct.equalsIgnoreCase(option2Button.getText().toString())) {
                option2Button.setVisibility(View.VISIBLE);
                wrong.add(option1Button);
                wrong.add(option3Button);
                wrong.add(option4Button);
                Collections.shuffle(wrong);
                wrong.get(0).setVisibility(View.VISIBLE);
            } else if (correct.equalsIgnoreCase(option3Button.getText().toString())) {
                option3Button.setVisibility(View.VISIBLE);
                wrong.add(option2Button);
                wrong.add(option1Button);
                wrong.add(option4Button);
                Collections.shuffle(wrong);
                wrong.get(0).setVisibility(View.VISIBLE);
            } else if (correct.equalsIgnoreCase(option4Button.getText().toString())) {
                option4Button.setVisibility(View.VISIBLE);
                wrong.add(option2Button);
                wrong.add(option3Button);
                wrong.add(option1Button);
                Collections.shuffle(wrong);
                wrong.get(0).setVisibility(View.VISIBLE);
            }

            Log.d(TAG, "fifty2action: coin" + (dataManager.getTotalScoreTimer() - DataManager.hargaFifty2));
            dataManager.setTotalScoreTimer(-DataManager.hargaFifty2);
            scoreView.setText("" + dataManager.getTotalScoreTimer());
        } else {
            showCoinKurang();
        }
    }

    /**
     * Copies the question at index into the current-question fields, which selectanswer, replay
     * and the resume paths read, then shows it; index must lie within questions.
     */
    private void getQuestionAnswer(int index) {

        audioFile = questions.get(index).getQuestmp3();
        option1Text = questions.get(index).getOpt1();
        option2Text = questions.get(index).getOpt2();
        option3Text = questions.get(index).getOpt3();
        option4Text = questions.get(index).getOpt4();
        correctAnswer = questions.get(index).getAnswer();

        setCurrentQuestion();

    }

    /**
     * KEY_TOTALQUES is questionIndex + 1, the number of questions reached: index 4 sends 5. After
     * the last question the index is past the list, so it is capped at the list size.
     */
    private void gotoScore() {
        // Stops the countdown, the audio and any pending delayed advance or end first, so none of
        // them fires after the score screen opens.
        questionTimer.cancel();
        mediaPlayer.reset();
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, tornScoreActivity.class);
        intent.putExtra("KEY_RIGHTANS", correctCount);
        intent.putExtra("KEY_TOTALQUES", Math.min(questionIndex + 1, questions.size()));
        // false once a rewarded video has been closed, with or without its reward.
        intent.putExtra("KEY_ADS", showAds);
        startActivity(intent);
        finish();
    }

    /**
     * Takes a file name such as "truesound.mp3" and cuts its last four characters to get the raw
     * resource name "truesound". A raw resource with that name is played first, then a file with
     * the full name in app-private storage; if neither exists the next question is scheduled after
     * one second. The name must be at least four characters long.
     */
    private void playaudio(String audio) {

        // This instance is used only by the internal-file branch. The raw branch replaces it with
        // the one from create(). Each player is released before it is replaced.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        int resID;
        String src ;

        src = audio.substring(0, audio.length() - 4);
        resID = getResources().getIdentifier(src, "raw", getPackageName()); // int 0 (False) jika file tidak ditemukan dan tidak sebaliknya
        if (resID != 0) {
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(TornActivity.this, getResources().getIdentifier(src, "raw", getPackageName()));  //create a MediaPlayer
            mediaPlayer.start(); // no need to call prepare(), create() does that for you
        } else if(getFileStreamPath(audio).exists()) {
            try {
                mediaPlayer.setDataSource(getFileStreamPath(audio).getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            nextquestion(1000);

        }

    }

    /**
     * Same lookup and playback as playaudio, used by the replay button for the current question's
     * audio; a missing file also schedules the next question.
     */
    private void replayMusic(String audio) {

        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();

        int resID;
        String src ;

        src = audio.substring(0, audio.length() - 4);
        resID = getResources().getIdentifier(src, "raw", getPackageName()); // int 0 (False) jika file tidak ditemukan dan tidak sebaliknya
        if (resID != 0) {
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(TornActivity.this, getResources().getIdentifier(src, "raw", getPackageName()));  //create a MediaPlayer
            mediaPlayer.start(); // no need to call prepare(), create() does that for you
        } else if(getFileStreamPath(audio).exists()) {
            try {
                mediaPlayer.setDataSource(getFileStreamPath(audio).getPath());
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            nextquestion(1000);

        }


    }

    /**
     * Shows the loaded question: questionStartTime is set to timeLeft so both the ticks and
     * selectanswer measure from now, the buttons are reset, and the four texts are shuffled before
     * the audio starts. It is also called to show the same question again after a dialog or
     * rewarded ad, which reshuffles the options and restarts its measured time.
     */
    private void setCurrentQuestion() {

        questionCount++;

        questionStartTime = timeLeft;

        ArrayList<String> optionList = new ArrayList<String>();

        setupOptDisplay();

        //Set semua opt ke list dan diacak
        optionList.add(option1Text);
        optionList.add(option2Text);
        optionList.add(option3Text);
        optionList.add(option4Text);

        // After this shuffle a button's position says nothing about correctness, so answers are
        // compared by text.
        Collections.shuffle(optionList);

        option1Button.setText((optionList.get(0)).toString());
        option2Button.setText((optionList.get(1)).toString());
        option3Button.setText((optionList.get(2)).toString());
        option4Button.setText((optionList.get(3)).toString());

        // Stops any audio still playing before playaudio releases and replaces the player.
        mediaPlayer.reset();
        playaudio(audioFile);
    }

    /**
     * salah is the wrong-answer count, and lives minus it picks the icon. Example with 3 lives:
     * one wrong leaves 2, two wrong leave 1, and three or more show the empty icon and end the
     * round after one second, so the red option and sound are seen first.
     */
    private void setNyawa(int salah) {

        if ((lives - salah) == 2)
            lifeImage.setImageResource(R.drawable.nyawa_2);
        else if ((lives - salah) == 1)
            lifeImage.setImageResource(R.drawable.nyawa_1);
        else {
            lifeImage.setImageResource(R.drawable.nyawa_0);

            handler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    gotoScore();
                    }
            },1000);

        }
        }

    /**
     * Keeps only entries whose catid equals catId, and turns correctans from a key such as
     * "option2" into that option's text, since answers are later compared with button text. A
     * correctans matching none of the four keys is kept as it is. Any JSONException, such as one
     * entry missing a field, discards the whole new list: a toast shows and questions keeps its
     * earlier contents.
     */
    private void setQuestionList(String catId) {

        ArrayList<QuestAndAnswer> qnanslist = new ArrayList<>();
        try {
            JSONArray qnalist = dataManager.getJsonQuestion();
            for (int i = 0; i < qnalist.length(); i++) {
                JSONObject el = (JSONObject) qnalist.get(i);
                if (el.getString("catid").equals(catId)) {
                    String ids = el.getString("id");
                    String question = el.getString("question_text");
                    String quesmp3 = el.getString("quesmp3");
                    String opt1 = el.getString("option1");
                    String opt2 = el.getString("option2");
                    String opt3 = el.getString("option3");
                    String opt4 = el.getString("option4");
                    String corr = el.getString("correctans");
                    String catid = el.getString("catid");
                    if (corr.equalsIgnoreCase("option1")) {
                        corr = opt1;
                    } else if (corr.equalsIgnoreCase("option2")) {
                        corr = opt2;
                    } else if (corr.equalsIgnoreCase("option3")) {
                        corr = opt3;
                    } else if (corr.equalsIgnoreCase("option4")) {
                        corr = opt4;
                    }
                    qnanslist.add(new QuestAndAnswer(ids, question, quesmp3, opt1, opt2, opt3, opt4, corr, catid));
                }
            }
            Collections.shuffle(qnanslist);
            questions = qnanslist;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Undoes what a 50/50 or the post-answer lock changed: every option is visible, clickable and
     * in its neutral background, and skip is clickable again.
     */
    private void setupOptDisplay() {

        replayButton.setClickable(true);
        skipButton.setClickable(true);

        option1Button.setBackgroundResource(R.drawable.option_btn);
        option2Button.setBackgroundResource(R.drawable.option_btn);
        option3Button.setBackgroundResource(R.drawable.option_btn);
        option4Button.setBackgroundResource(R.drawable.option_btn);

        option1Button.setVisibility(View.VISIBLE);
        option2Button.setVisibility(View.VISIBLE);
        option3Button.setVisibility(View.VISIBLE);
        option4Button.setVisibility(View.VISIBLE);

        option1Button.setClickable(true);
        option2Button.setClickable(true);
        option3Button.setClickable(true);
        option4Button.setClickable(true);

    }

    /**
     * Pauses the countdown and audio while the dialog is open.
     */
    private void showCoinKurang() {
        questionTimer.cancel();
        mediaPlayer.reset();

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setTitle("Koin Tidak Cukup");
        dialog.setMessage("Anda tidak memiliki cukup koin untuk menggunakan alat bantu ini");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Restart the timer and the current question
                        questionTimer.cancel();
                        // Adding one second keeps the shown count steady: the first tick reports
                        // just under timeLeft + 1 seconds, which truncates back to timeLeft.
                        questionTimer = new MyCounter((timeLeft + 1) * 1000, 1000);
                        questionTimer.start();
                        setCurrentQuestion();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Moves straight to the next question, then charges DataManager.hargaSkip; on the last
     * question the advance opens the score screen before the charge is made.
     */
    private void skipAction() {

        if (dataManager.getTotalScoreTimer() >= DataManager.hargaSkip) {

            displaynextquestion();
            dataManager.setTotalScoreTimer(-DataManager.hargaSkip);
            scoreView.setText("" + dataManager.getTotalScoreTimer());
        } else {
            showCoinKurang();
        }
    }

    /**
     * After the last question questionIndex equals questions.size(), which gotoScore caps when
     * reporting the count reached.
     */
    public void displaynextquestion() {
        questionIndex++;
        if (questionIndex < questions.size()) {
            getQuestionAnswer(questionIndex);
        } else {
            gotoScore();
            Log.d(TAG, "displaynextquestion: SOAL HABIS");
            //handle for questions ran out
        }
    }

    /**
     * Requests a rewarded video only when none is loaded yet.
     */
    public void loadRewardAd() {
        Log.d(TAG, "loadRewardAd: load ad");
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(this.getApplicationContext().getResources().getString(R.string.highRewarded_ad_unit_id), new AdRequest.Builder().
                    addTestDevice("98A25599C5586C150FD5F2BA865A52BF").build());
        }
    }

    /**
     * durasi is in milliseconds; the posted task is removed by gotoScore and onDestroy, so it
     * cannot advance after the round ends.
     */
    public void nextquestion(int durasi) {

        //delay pergantian soal untuk menunjukkan hasil jawaban
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                displaynextquestion();
            }
        },durasi);
    }

    /**
     * Pauses the countdown and audio and asks whether to quit; the dialog cannot be cancelled, so
     * one of its two buttons decides.
     */
    @Override
    public void onBackPressed() {
        questionTimer.cancel();
        mediaPlayer.reset();
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();
        dialog.setTitle("Keluar Permainan?");
        dialog.setMessage("Apakah anda yakin ingin mengakhiri permainan ini? Anda Tidak Akan Mendapatkan Koin");
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Akhiri",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Zeroes the stored score timer before the score screen opens.
                        dataManager.storeCurrentScoreTimer(0);
                        gotoScore();
                        finish();
                    }}
        );


        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resume the timer and replay the current audio
                        questionTimer.cancel();
                        // Unlike showCoinKurang, this keeps the option order and only replays the
                        // audio, rebuilding the countdown from timeLeft + 1 for the same reason.
                        questionTimer = new MyCounter((timeLeft + 1) * 1000, 1000);
                        questionTimer.start();
                        mediaPlayer.reset();
                        playaudio(audioFile);
                        dialog.dismiss();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onClick(View btn) {
        // Only the four option buttons use this listener; the question audio stops and the tapped
        // button is judged by its text.
        mediaPlayer.reset();
        final Button optionBtn = (Button) btn;
        String selectedopt = optionBtn.getText().toString();
        selectanswer(0,optionBtn,selectedopt);
     }

    /**
     * The question list for the category must not be empty, because the first question is shown
     * here without a check.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quiz);

        appContext = getApplicationContext();

        //get the adView
        AdView adView = findViewById(R.id.banner_ads);
        adView.loadAd(new AdRequest.Builder().addTestDevice("98A25599C5586C150FD5F2BA865A52BF").build());
        String adId = appContext.getResources().getString(R.string.interstitial_ad_unit_id);
        new adsManager(this, adId);

        googleApiHelper = new GoogleApiHelper(this);
        mediaPlayer = new MediaPlayer();

        dataManager = new DataManager(appContext);

        categoryId = "1";

        // Runs before any question is read, since getQuestionAnswer indexes into questions.
        setQuestionList(categoryId);

        //Initialize Component
        timeProgress = findViewById(R.id.activityquiz_pgb_timequiz);
        lifeImage = findViewById(R.id.activityquiz_imgv_nyawa);
        scoreView = findViewById(R.id.activityquiz_tv_score);
        scoreLabel = findViewById(R.id.activityquiz_tv_scoreTxt);
        timerView = findViewById(R.id.activityquiz_tv_timer);

        // Zeroes both of the round's stored scores before play.
        dataManager.setCurrentScore(0);
        dataManager.storeCurrentScoreTimer(0);

        replayButton = findViewById(R.id.activityquiz_btn_replay);
        option1Button = findViewById(R.id.activityquiz_btn_opt1);
        option2Button = findViewById(R.id.activityquiz_btn_opt2);
        option3Button = findViewById(R.id.activityquiz_btn_opt3);
        option4Button = findViewById(R.id.activityquiz_btn_opt4);

        option1Button.setOnClickListener(this);
        option2Button.setOnClickListener(this);
        option3Button.setOnClickListener(this);
        option4Button.setOnClickListener(this);

        timerButton = findViewById(R.id.activityquiz_btn_timer);
        skipButton = findViewById(R.id.activityquiz_btn_skip);
        fiftyButton = findViewById(R.id.activityquiz_btn_fifty);

        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTimerAction();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipAction();
            }
        });

        fiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fifty2action();
            }
        });

        questionIndex = 0;
        correctCount = 0;
        wrongCount = 0;
        scoreTimer = 0;
        roundScore = 0;

        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.reset();
                replayMusic(audioFile);
            }
        });

        // The whole round's length in seconds comes from DataManager.playTimer, converted to
        // milliseconds.
        long milis = DataManager.playTimer * 1000;

        questionTimer = new MyCounter( milis, 1000);
        // Started before the first question so ticks begin updating timeLeft and roundScore right
        // away.
        questionTimer.start();

        //get first quizquestit with options
        getQuestionAnswer(questionIndex);

        scoreView.setText(""+ dataManager.getTotalScoreTimer());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Pending delayed advances are dropped before the player is released, so none touches the
        // freed player.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
        googleApiHelper.disconnect();
    }

    /**
     * Leaving the screen, e.g. for the Games sign-in, pauses the round: the countdown and audio stop
     * until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        questionTimer.cancel();
        mediaPlayer.reset();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        // Restarts what onPause stopped, with one extra second as in showCoinKurang.
        if (paused) {
            paused = false;
            questionTimer = new MyCounter((timeLeft + 1) * 1000, 1000);
            questionTimer.start();
            playaudio(audioFile);
        }
    }

    /**
     * Sets rewarded so onRewardedVideoAdClosed resumes the round instead of ending it; setNyawa(2)
     * shows the icon for lives minus 2, which is one life with 3 lives.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Reward the user.
        Log.d("ADREWARD", "onRewarded: ");
        setNyawa(2);
        showAds = false;
        rewarded = true;
        Log.d(TAG, "onRewarded: TERBAYAR!");
    }

    /**
     * With a reward the countdown is rebuilt from timeLeft + 1 and the current question shown
     * again; without one the round ends with ads turned off for the score screen.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("ADREWARD", "onRewardedVideoAdClosed: ");
        mediaPlayer.reset();
        if (rewarded) {
            questionTimer = new MyCounter((timeLeft + 1) * 1000, 1000);
            questionTimer.start();
            setCurrentQuestion();
        } else {
            showAds = false;
            gotoScore();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d("ADREWARD", "onRewardedVideoAdFailedToLoad: ");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("ADREWARD", "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("ADREWARD", "onRewardedVideoAdLoaded: TERLOAD");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("ADREWARD", "onRewardedVideoAdOpened: ");
        mediaPlayer.reset();
        // rewardDialog must already exist when the ad opens.
        rewardDialog.dismiss();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("ADREWARD", "onRewardedVideoStarted: ");
        mediaPlayer.reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    /**
     * Judges selectedopt against correctAnswer by exact text. A correct answer adds its time bonus
     * to the stored score timer, stores the tick-built roundScore as the current score and
     * schedules the next question; a wrong one updates the lives icon and schedules the next
     * question only while lives remain.
     */
    public void selectanswer(int questionId, TextView textAnswer, String selectedopt)  {

        if( selectedopt.equals(correctAnswer))  {
            // Seconds spent on this question, measured from the timeLeft value recorded when it
            // was shown. Example: shown at 120 and answered at 112 gives 8. An extra-time purchase
            // raises questionStartTime by the seconds it adds.
            int questionTaken = questionStartTime - timeLeft;

            // Only answers in under 15 seconds earn a bonus: answering in 8 seconds gives 15 - 8 =
            // 7, or 14 when isDoubleAvail is set. A negative time taken earns none.
            if (questionTaken < (questTimer) && questionTaken >= 0) {
                scoreTimer = 0;
                if (isDoubleAvail) {
                    scoreTimer = (questTimer - questionTaken) * 2 + dataManager.getCurrentScoreTimer();
                } else
                    scoreTimer = (questTimer - questionTaken) + dataManager.getCurrentScoreTimer();
            } else {
                scoreTimer = dataManager.getCurrentScoreTimer();
            }

            textAnswer.setBackgroundResource(R.drawable.optbtn_true);
            correctCount++;

            // roundScore already holds the previous score plus this question's tick-based points,
            // so it is stored as it is.
            dataManager.setCurrentScore(roundScore);
            scoreLabel.setText("SCORE : " + dataManager.getCurrentScore());

            playaudio("truesound.mp3");

            nextquestion(1000);

            Log.d(TAG, "scoretimer: " +scoreTimer);
            dataManager.storeCurrentScoreTimer(scoreTimer);

            // The achievement needs 25 correct answers, more than two lives and a connected
            // client.
            if (correctCount >= 25) {
                if (lives > 2) {
                    if (googleApiHelper.isConnected()) {
                        Games.Achievements.unlock(googleApiHelper.getGoogleApiClient(),
                                getString(R.string.achievements_perfecsionis));
                    }
                }
            }

        }  else {
            textAnswer.setBackgroundResource(R.drawable.optbtn_wrong);
            playaudio("falsesound.mp3");
            wrongCount++;
            setNyawa(wrongCount);
            // Once wrongCount reaches lives no advance is scheduled, because setNyawa has already
            // posted the end of the round.
            if(wrongCount < lives) {
                nextquestion(1000);
            }
        }

        // Options, replay and skip stay locked until setupOptDisplay re-enables them for the next
        // question, so a question cannot be answered twice nor skipped once answered.
        replayButton.setClickable(false);
        skipButton.setClickable(false);
        option1Button.setClickable(false);
        option2Button.setClickable(false);
        option3Button.setClickable(false);
        option4Button.setClickable(false);

    }
    /**
     * One instance times the whole round; pauses cancel it and resume with a new one built from
     * timeLeft, and reaching zero ends the round.
     */
    public class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            gotoScore();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Truncates to whole seconds: 15999 ms gives 15.
            int seconds = ((int) millisUntilFinished / 1000)%3600;
            lastSecond = seconds;
            timeProgress.setProgress(seconds);
            timeLeft = seconds;

            // Live score is 15 minus the seconds since the question was shown, down to 0, plus the
            // stored score. Example: shown at 120 and now at 112 gives 7 plus the stored score.
            if ((questionStartTime - timeLeft) <= questTimer) {
                roundScore = questTimer-(questionStartTime - timeLeft);
            } else {
                roundScore = 0;
            }

            roundScore = dataManager.getCurrentScore() + roundScore;

            scoreLabel.setText("SCORE : " + roundScore);

            timerView.setText(seconds + "");
        }
    }

   /**
    * Builds a Play Games client with the games scope and connects in its constructor; this
    * instance receives its connection callbacks.
    */
   public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        private final String TAG = "GoogleApiHelper";
        Context context;
        GoogleApiClient apiClient;

        public GoogleApiHelper(Context context) {
            super();
            this.context = context;
            buildGoogleApiClient();
            connect();
        }

        private void buildGoogleApiClient() {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);

            apiClient = builder.build();
        }

        public void connect() {
            if (apiClient != null) {
                apiClient.connect();
            }
        }

        public void disconnect() {
            if (apiClient != null && apiClient.isConnected()) {
                apiClient.disconnect();
            }
        }

        public GoogleApiClient getGoogleApiClient() {
            return apiClient;
        }

        public boolean isConnected() {
            if (apiClient != null) {
                return apiClient.isConnected();
            }

            return false;
        }

        @Override
        public void onConnected(Bundle bundle) {
            // Every successful connection unlocks the login achievement.
            Games.Achievements.unlock(getGoogleApiClient(), getString(R.string.achievements_login));
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(TAG, "onConnectionSuspended: googleApiClient.connect()");
            // Reconnects at once after a suspension.
            apiClient.connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "onConnectionFailed: connectionResult.toString() = " + connectionResult.toString());
            // Failures with no resolution are only logged.
            if (!connectionResult.hasResolution()) {
                return;
            }


            try {
                // Starts the resolution activity with request code 1; while it is open this
                // activity pauses, which onPause handles.
                connectionResult.startResolutionForResult(TornActivity.this, 1);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Exception while starting resolution activity", e);
            }
        }
    }
}
