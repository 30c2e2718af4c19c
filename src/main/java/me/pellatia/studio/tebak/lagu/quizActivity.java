/*
 * Runs one round of an audio quiz in which a clip plays and the player picks one of four shuffled
 * answers against a single countdown for the whole round. onCreate filters and shuffles the
 * questions, starts a MyCounter and shows the first question. Each question then goes
 * getQuestionAnswer, setCurrentQuestion, onClick, selectanswer, then a delayed
 * displaynextquestion. The counter's onTick writes remainingSeconds, which scoring, the
 * coin-priced helpers and every dialog that restarts the counter all read. Wrong answers use up
 * lives through setNyawa; at zero a rewarded video may buy one more life, and otherwise gotoScore
 * opens scoreActivity and finishes.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.pellatia.studio.tebak.lagu.kelas.QuestAndAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four option buttons and as the rewarded-video listener, so
 * both kinds of callback land on this one instance and share its fields.
 */
public class quizActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {

    private static final String TAG = "quiz";
    /**
     * Seconds after a question appears during which a correct answer earns speed points: started
     * at 150 and answered at 144 gives 15 - 6 = 9 points.
     */
    private static final int questTimer = 15;


    //DEKLARASI VARIABEL
    int categoryLevel = 1;
    /**
     * Raised by each setCurrentQuestion call, so a question shown again after a dialog or an ad is
     * counted again.
     */
    int shownQuestions = 0;
    /**
     * questionIndex is the zero-based position in questions; questionStartTime is remainingSeconds
     * when the current question was shown; liveScore is recomputed on every tick and is what
     * selectanswer stores.
     */
    int questionIndex, rightAnswers, wrongAnswers, roundScore, questionStartTime, liveScore;
    long tickSeconds;
    /**
     * Lives left are maxLives minus wrongAnswers; setNyawa draws them and ends the round at zero.
     */
    private static int maxLives = 3;
    ArrayList<QuestAndAnswer> questions = new ArrayList<>();
    //ALAT BANTU BOOLEAN
    private boolean isDoubleAvail = false;
    /**
     * Stays true until the rewarded video has been used up, either rewarded or closed early;
     * setNyawa only offers the video while it is true, and it is passed on as KEY_ADS.
     */
    Boolean adsPending=true;
    /**
     * True from the moment the player asks for the video until it closes, so onPause does not
     * finish the activity while the ad covers it.
     */
    Boolean rewardRequested=false;
    /**
     * Set by onRewarded; onRewardedVideoAdClosed reads it to decide between resuming the round and
     * ending it.
     */
    Boolean rewarded=false;


    //REWARDED VIDEO ADS

    RewardedVideoAd rewardedAd;
    /**
     * Built in setNyawa when lives reach zero and dismissed once the ad opens or the player closes
     * it.
     */
    Dialog rewardDialog;

    //TIMER
    MyCounter countDown;
    /**
     * Seconds left in the round, written by onTick. The counter's ticks arrive through the main
     * thread's message queue, so the first question is shown before any tick and takes its
     * questionStartTime from this initial 150.
     */
    int remainingSeconds = 150;

    //KOMPONEN LAYAR
    ImageView  lifeImage;
    ImageButton replayButton;
    ProgressBar timeProgress;
    TextView scoreText, timerText,scoreView;
    Button optionButton1, optionButton2, optionButton3, optionButton4;
    Button timerButton,skipButton,fiftyButton;
    Context appContext;
    //OBJEK
    MediaPlayer mediaPlayer;
    DataManager dataManager;
    private GoogleApiHelper googleApiHelper;

    String questionMp3, option1Text, option2Text, option3Text, option4Text, correctAnswer, categoryId;


    /**
     * Restarts the countdown 15 seconds longer. The extra second offsets the truncating division
     * in onTick, so the first tick shows remainingSeconds + 15. questionStartTime is not moved, so
     * elapsed time turns negative: a question shown at 140 and helped at 138 restarts at 153 and
     * earns no speed points until the count falls back to 140.
     */
    private void addTimerAction() {
        if(dataManager.getTotalScoreTimer()>=dataManager.hargaTimer){
            countDown.cancel();
            // The progress bar maximum is raised only when the new total passes 150; at 140 left
            // the counter restarts at 156 seconds and the maximum becomes 156, while below 135 the
            // existing maximum is kept.
            if (remainingSeconds >= 135){
                timeProgress.setMax(remainingSeconds + 1 + 15);
            }
            countDown = new MyCounter((remainingSeconds + 1 + 15) * 1000, 1000);
            countDown.start();
            // Passes the negated price, the same way the other helpers take their cost.
            dataManager.setTotalScoreTimer(-dataManager.hargaTimer);
            scoreView.setText(""+dataManager.getTotalScoreTimer());
        }else {
            showCoinKurang();
        }

    }

    /**
     * Hides all four options, then shows the button whose text matches the answer, ignoring case,
     * plus one other.
     */
    private void fifty2action() {
        String correct=questions.get(questionIndex).getAnswer();
        Log.d(TAG, "fifty2action: correct ="+correct);
        if(dataManager.getTotalScoreTimer()>=dataManager.hargaFifty2){
            // Holds the three non-matching buttons; after the shuffle the first one is the single
            // wrong option left visible.
            List<Button> sisa=new ArrayList<Button>();
            optionButton1.setVisibility(View.INVISIBLE);
            optionButton2.setVisibility(View.INVISIBLE);
            optionButton3.setVisibility(View.INVISIBLE);
            optionButton4.setVisibility(View.INVISIBLE);
            if(correct.equalsIgnoreCase(optionButton1.getText().toString())){
                optionButton1.setVisibility(View.VISIBLE);
                sisa.add(optionButton2);
                sisa.add(optionButton3);
                sisa.add(optionButton4);
                Collections.shuffle(sisa);
                sisa.get(0).setVisibility(View.VISIBLE);
            }else if(correct.equalsIgnoreCase(optionButton2.getText().toString())){
                optionButton2.setVisibility(View.VISIBLE);
                sisa.add(optionButton1);
                sisa.add(optionButton3);
                sisa.add(optionButton4);
                Collections.shuffle(sisa);
                sisa.get(0).setVisibility(View.VISIBLE);
            }else if(correct.equalsIgnoreCase(optionButton3.getText().toString())){
                optionButton3.setVisibility(View.VISIBLE);
                sisa.add(optionButton2);
                sisa.add(optionButton1);
                sisa.add(optionButton4);
                Collections.shuffle(sisa);
                sisa.get(0).setVisibility(View.VISIBLE);
            }else if(correct.equalsIgnoreCase(optionButton4.getText().toString())){
                optionButton4.setVisibility(View.VISIBLE);
                sisa.add(optionButton2);
                sisa.add(optionButton3);
                sisa.add(optionButton1);
                Collections.shuffle(sisa);
                sisa.get(0).setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "fifty2action: coin"+(dataManager.getTotalScoreTimer()-dataManager.hargaFifty2));
            dataManager.setTotalScoreTimer(-dataManager.hargaFifty2);
            scoreView.setText(""+dataManager.getTotalScoreTimer());
        }else {
            showCoinKurang();
        }

    }

    //DIALOG JIKA ALAT BANTU TIDAK CUKUP
    private void showCoinKurang() {
        // Stops the clock and sound while the dialog is up. Either way out restarts the counter
        // from remainingSeconds and calls setCurrentQuestion, which reshuffles the options, brings
        // back any hidden by the fifty-fifty help, restarts the speed window and replays the clip
        // from the start.
        countDown.cancel();
        mediaPlayer.reset();
        AlertDialog alertDialog=new AlertDialog.Builder(quizActivity.this).create();
        alertDialog.setTitle("Koin Tidak Cukup");
        alertDialog.setMessage("Anda tidak memiliki cukup koin untuk menggunakan alat bantu ini");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countDown=new MyCounter((remainingSeconds+1)*1000, 1000);
                countDown.start();
                setCurrentQuestion();
                alertDialog.dismiss();
            }
        });
        // Back or a touch outside cancels the dialog; the round resumes as with OK.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                countDown=new MyCounter((remainingSeconds+1)*1000, 1000);
                countDown.start();
                setCurrentQuestion();
            }
        });
        alertDialog.show();

    }

    private void skipAction() {
        if(dataManager.getTotalScoreTimer()>=dataManager.hargaSkip){
            // The skipped question counts as neither right nor wrong. The next question, or the
            // score screen after the last one, is shown before the price is taken.
            displaynextquestion();
            dataManager.setTotalScoreTimer(-dataManager.hargaSkip);
            scoreView.setText(""+dataManager.getTotalScoreTimer());
        }else {
            showCoinKurang();
        }



    }

    /**
     * Increments before the bounds check, so after the last question questionIndex equals
     * questions.size(), which gotoScore depends on.
     */
    public void displaynextquestion() {

        questionIndex++;
        if(questionIndex <questions.size()){
            getQuestionAnswer(questionIndex);
        }else {
            gotoScore();
            Log.d(TAG, "displaynextquestion: SOAL HABIS");

        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected; onCreate uses
     * it just to decide whether to create the games helper.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);//getting system's default
        //connectivity manager

        if (connectMgr.getActiveNetworkInfo() != null
                && connectMgr.getActiveNetworkInfo().isConnected()) {
            return true;//if network is connected returns true: Network is available
        }
        // Network Is Not Available
        return false;
    }

    /**
     * Requests a new ad only when none is loaded; setNyawa offers the video only if isLoaded is
     * true by then.
     */
    public void loadRewardAd(){
        Log.d(TAG, "loadRewardAd: load ad");
        if(!rewardedAd.isLoaded()){
            rewardedAd.loadAd(getApplicationContext().getResources()
                    .getString(R.string.highRewarded_ad_unit_id),
                    new AdRequest.Builder().build());

        }
    }
    //FUNGSI
    public void nextquestion(int next) {

        // Posts the advance onto the main thread after next milliseconds, leaving time for the
        // answer colour and sound before the options change.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                displaynextquestion();

            }
        }, next);
    }



    @Override
    public void onBackPressed() {
        // Pauses the clock and sound; setCancelable(false) below means only the two buttons can
        // close the dialog.
        countDown.cancel();
        mediaPlayer.reset();
        final AlertDialog alertDialog = new AlertDialog.Builder(quizActivity.this).create();
        alertDialog.setTitle("Keluar Permainan?");
        alertDialog.setMessage("Apakah anda yakin ingin mengakhiri permainan ini? Anda Tidak Akan Mendapatkan Koin");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Akhiri", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Quitting zeroes the stored round score before the score screen opens.
                dataManager.storeCurrentScoreTimer(0);
                gotoScore();
                finish();

            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Resumes the counter and replays the clip without touching questionStartTime or
                // the options, so the time spent in the dialog still counts against the speed
                // points.
                countDown=new MyCounter((remainingSeconds+1)*1000, 1000);
                countDown.start();
                mediaPlayer.reset();
                playaudio(questionMp3);
                alertDialog.dismiss();

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    @Override
    public void onClick(View v) {
        // Only the four option buttons are registered with this listener, so the cast to Button
        // holds; a NullPointerException raised while judging the answer ends the round on the
        // score screen.
        mediaPlayer.reset();
        Button ansbutton = (Button) v;
        String ansvalue = ansbutton.getText().toString();
        try {
            selectanswer(0, ansbutton, ansvalue);
        }catch (NullPointerException e){
            gotoScore();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        appContext = getApplicationContext();
        // The banner ad is loaded before the rewarded-video setup and the rest of the screen.
        AdView myadview=findViewById(R.id.banner_ads);

        myadview.loadAd(new AdRequest.Builder().build());

        //REWARD AD
        MobileAds.initialize(getApplicationContext(), getApplicationContext().
                getResources().getString(R.string.admob_app_id));
        // One rewarded-video instance serves the whole round, with this activity receiving its
        // callbacks.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardAd();

        //ADS
        String adunid = appContext.getResources().getString(R.string.interstitial_ad_unit_id);
        new adsManager(this,adunid);

        //INISIALISASI GOOGLEAPICLIENT
        if (isNetworkAvailable(appContext)) {
            // Without a network at start googleApiHelper stays null, which the achievement code
            // and onDestroy check for.
            googleApiHelper = new GoogleApiHelper(quizActivity.this);
        }
        //INISIALISASI OBJEK
        mediaPlayer = new MediaPlayer();
        // Must exist before setQuestionList, which reads its question JSON.
        dataManager = new DataManager(appContext);
        //SETUP SOAL DAN JUMLAH
        categoryId = getIntent().getStringExtra("KEY_CID");
        // Defaults to level 1 when the extra is missing.
        categoryLevel = getIntent().getIntExtra("KEY_CLEVEL", 1);
        setQuestionList(categoryId, categoryLevel);


        //INGETIN DAN ASSIGN XML TO JAVA
        timeProgress = findViewById(R.id.activityquiz_pgb_timequiz);

        lifeImage = findViewById(R.id.activityquiz_imgv_nyawa);
        scoreView=findViewById(R.id.activityquiz_tv_score);
        scoreText = findViewById(R.id.activityquiz_tv_scoreTxt);
        timerText=findViewById(R.id.activityquiz_tv_timer);
        // Each round starts with the stored current score and score-timer at 0.
        dataManager.setCurrentScore(0);
        dataManager.storeCurrentScoreTimer(0);
        replayButton = findViewById(R.id.activityquiz_btn_replay);
        optionButton1 = findViewById(R.id.activityquiz_btn_opt1);
        optionButton2 = findViewById(R.id.activityquiz_btn_opt2);
        optionButton3 = findViewById(R.id.activityquiz_btn_opt3);
        optionButton4 = findViewById(R.id.activityquiz_btn_opt4);
        optionButton1.setOnClickListener(this);
        optionButton2.setOnClickListener(this);
        optionButton3.setOnClickListener(this);
        optionButton4.setOnClickListener(this);
        timerButton=findViewById(R.id.activityquiz_btn_timer);
        skipButton=findViewById(R.id.activityquiz_btn_skip);
        fiftyButton=findViewById(R.id.activityquiz_btn_fifty);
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
        rightAnswers = 0;
        wrongAnswers = 0;
        roundScore=0;
        liveScore=0;


        //ONCLICKFUNGSI
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaPlayer.reset();
                replayMusic(questionMp3);
            }
        });
        //TIMER
        countDown = new MyCounter((dataManager.playTimer) * 1000, 1000);
        countDown.start();


        //TAMPILKAN SOAL
        getQuestionAnswer(questionIndex);
        scoreView.setText(""+dataManager.getTotalScoreTimer());


    }


    /**
     * Same lookup as playaudio. The last four characters are stripped to find a bundled raw
     * resource of that name; failing that, a file under Telapop in the app files directory is
     * played, and if neither exists the next question follows after 1 second. A name shorter than
     * four characters makes substring throw.
     */
    private void replayMusic(String question) {
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        String filePath = getFilesDir() + "/Telapop/" + question;

        File file = new File(filePath);
        String tempSubQuestion = question.substring(0, question.length() - 4);
        if (getResources().getIdentifier(tempSubQuestion, "raw", getPackageName()) != 0) {

            mediaPlayer.release();
            // MediaPlayer.create returns an already prepared player, so start can follow at once,
            // unlike the file branch, which needs prepare.
            mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(tempSubQuestion, "raw", getPackageName()));
            mediaPlayer.start();
        } else {
            if (file.exists()) {
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    // On a read failure the stack trace is printed and the question stays without
                    // sound.
                    e.printStackTrace();
                }
            } else {
                nextquestion(1000);
            }
        }


    }

    /**
     * Used both for question clips and for the true and false feedback sounds; a bundled raw
     * resource wins over a downloaded file of the same name.
     */
    private void playaudio(String question) {
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        String filePath= getFilesDir() + "/Telapop/" + question;
        File file= new File(filePath);
        String tempSubQuestion = question.substring(0, question.length() - 4);
        if (getResources().getIdentifier(tempSubQuestion, "raw", getPackageName()) != 0){
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(tempSubQuestion, "raw", getPackageName()));
            mediaPlayer.start();
        }else {
            if (file.exists()) {
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                nextquestion(1000);
            }
        }
    }


    public void selectanswer(int answeredNo, TextView ansbtn, String answeredAnswer) {

        // The match is case-sensitive against the option text, while fifty2action ignores case.
        if (answeredAnswer.equals(correctAnswer)) {
            int scoretimer=0;
            int time=0;
            // Only an elapsed time from 0 to 14 seconds earns points, and negative values after
            // the timer help earn none.
            if(((questionStartTime -remainingSeconds)<questTimer) && ((questionStartTime -remainingSeconds)>=0)){
                time = questionStartTime - remainingSeconds;
                if (isDoubleAvail) {
                    scoretimer = ((questTimer - time)*2) + dataManager.getCurrentScoreTimer();
                } else {
                    scoretimer=(questTimer-time)+ dataManager.getCurrentScoreTimer();

                }
            }else{
                scoretimer= dataManager.getCurrentScoreTimer();
            }
            // roundScore is only logged; the value actually stored is liveScore from the latest
            // tick, which already includes the earlier total. Shown at 150 and last ticked at 146,
            // it is 11 plus the stored score.
            roundScore= scoretimer;
            ansbtn.setBackgroundResource(R.drawable.optbtn_true);
            rightAnswers++;
            dataManager.setCurrentScore(liveScore);
            scoreText.setText("SCORE : "+  dataManager.getCurrentScore());

            playaudio("truesound.mp3");
            nextquestion(1000);


            Log.d(TAG, "scoretimer: "+roundScore);
            // Each correct answer passes 5 to the coin total shown in scoreView.
            dataManager.setTotalScoreTimer(5);
            scoreView.setText(""+dataManager.getTotalScoreTimer());

            //UNLOCK GPGS ACHIEVEMENT
            if(rightAnswers>=25 &&  (maxLives - wrongAnswers > 2)){
                // the helper only exists when a network was available at start
                if(googleApiHelper != null && googleApiHelper.isConnected()){
                    Games.Achievements.unlock(googleApiHelper.getGoogleApiClient(),
                            getString(R.string.achievements_perfecsionis));
                }

            }

        }

        else{
            ansbtn.setBackgroundResource(R.drawable.optbtn_wrong);
            playaudio("falsesound.mp3");

            ++wrongAnswers;
            setNyawa(wrongAnswers);
            // On the last life no advance is posted; setNyawa either offers the video or ends the
            // round.
            if(wrongAnswers < maxLives) {
                nextquestion(1000);
            }
        }

        // Locks the options and replay so nothing more can be tapped during the 1 second delay;
        // setupOptDisplay unlocks them.
        replayButton.setClickable(false);
        optionButton1.setClickable(false);
        optionButton2.setClickable(false);
        optionButton3.setClickable(false);
        optionButton4.setClickable(false);
    }

    //SET QUESTION LIST
    private void setQuestionList(String catid, int clevel) {
        // The list is built separately and assigned only after the shuffle, so a JSONException
        // leaves questions unchanged.
        ArrayList<QuestAndAnswer> templist = new ArrayList<>();

        try {
            JSONArray jray = dataManager.getJsonQuestion();
            //JSON number with JSON categoryId
            for (int i = 0; i < jray.length(); i++) {
                JSONObject jobj = (JSONObject) jray.get(i);
                String questionmp3 = jobj.getString("quesmp3");
                String subquestion = questionmp3.substring(0, questionmp3.length() - 4);

                if (!((jobj.getString("catid")).equals(catid))) {
                    continue;
                }else{
                    // Keeps entries whose id_level is at or below the requested level, so level 3
                    // also draws level 1 and 2 questions.
                    if(jobj.getInt("id_level")>clevel){
                        continue;
                    }
                }

                String qid=jobj.getString("id");
                String questiontxt = jobj.getString("question_text");
                String quesmp3 = jobj.getString("quesmp3");
                String opt1 = jobj.getString("option1");
                String opt2 = jobj.getString("option2");
                String opt3 = jobj.getString("option3");
                String opt4 = jobj.getString("option4");
                String answer = jobj.getString("correctans");
                String questionCatid = jobj.getString("catid");

                String question_answer = null;
                // correctans either names an option, as "option2" in any case, which resolves to
                // that option's text, or is taken as the answer text itself.
                if (answer.equalsIgnoreCase("option1")) {
                    question_answer = opt1;
                } else if (answer.equalsIgnoreCase("option2")) {
                    question_answer = opt2;
                } else if (answer.equalsIgnoreCase("option3")) {
                    question_answer = opt3;
                } else if (answer.equalsIgnoreCase("option4")) {
                    question_answer = opt4;
                } else {
                    question_answer = answer;
                }
                templist.add(new QuestAndAnswer(qid,questiontxt, quesmp3, opt1, opt2, opt3, opt4, question_answer, questionCatid));

            }


            //SHUFFLE THE QUESTION
            Collections.shuffle(templist);


            questions = templist;
            Log.d(TAG, "setQuestionList: size : "+templist.size());

        } catch (JSONException e) {
            e.printStackTrace();
            String message = "Error: " + e.getMessage();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the question into the fields that setCurrentQuestion, the replay button and
     * selectanswer read.
     */
    private void getQuestionAnswer(int currentQno) {
        questionMp3 = questions.get(currentQno).getQuestmp3();
        option1Text = questions.get(currentQno).getOpt1();
        option2Text = questions.get(currentQno).getOpt2();
        option3Text = questions.get(currentQno).getOpt3();
        option4Text = questions.get(currentQno).getOpt4();
        correctAnswer = questions.get(currentQno).getAnswer();

        setCurrentQuestion();
    }

    private void setCurrentQuestion() {
        shownQuestions++;
        // The speed window starts here, so every redisplay of a question restarts it.
        questionStartTime=remainingSeconds;
        ArrayList<String> temp_opt_store_list = new ArrayList<>();
        setupOptDisplay();

        //TEMP OPTION
        temp_opt_store_list.add(option1Text);
        temp_opt_store_list.add(option2Text);
        temp_opt_store_list.add(option3Text);
        temp_opt_store_list.add(option4Text);
        //SHUFFLE OPTION
        Collections.shuffle(temp_opt_store_list);

        //SETTEXT TO OPTION
        optionButton1.setText(temp_opt_store_list.get(0).toString());
        optionButton2.setText(temp_opt_store_list.get(1).toString());
        optionButton3.setText(temp_opt_store_list.get(2).toString());
        optionButton4.setText(temp_opt_store_list.get(3).toString());


        mediaPlayer.reset();
        playaudio(questionMp3);


    }

    /**
     * The parameter shadows the field. One life left shows the one-life image; zero, or a negative
     * count, takes the end path. onRewarded calls this with 2 without changing the field, so after
     * the video the next wrong answer makes wrongAnswers 4 and lives -1; with adsPending now false
     * the round ends after 1 second.
     */
    private void setNyawa(int wrongAnswers) {

        int nyawa = maxLives - wrongAnswers;
        if (nyawa == 2) {
            lifeImage.setImageResource(R.drawable.nyawa_2);
        } else if (nyawa == 1) {
            lifeImage.setImageResource(R.drawable.nyawa_1);

        } else {
            lifeImage.setImageResource(R.drawable.nyawa_0);

            // The video is offered only if more than getAdrewardTime seconds remain, an ad is
            // loaded and it has not been used this round.
            if(remainingSeconds > dataManager.getAdrewardTime() && rewardedAd.isLoaded() && adsPending){
                Log.d(TAG, "Show Dialog");
                // The clock stays stopped until onRewardedVideoAdClosed restarts it after a
                // reward.
                countDown.cancel();
                rewardDialog=new Dialog(this);
                rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rewardDialog.setContentView(R.layout.quiz_dialog);
                TextView yesbtn= rewardDialog.findViewById(R.id.dialog_universal_warning_ok);
                yesbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            rewardRequested=true;
                            rewardedAd.show();

                    }
                });
                TextView closeTxt=rewardDialog.findViewById(R.id.quizdialogButtonClose);
                closeTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rewardDialog.dismiss();
                        // Declining keeps adsPending true, so the score screen receives KEY_ADS as
                        // true.
                        adsPending=true;
                        gotoScore();
                    }
                });
                rewardDialog.setCancelable(false);
                rewardDialog.show();
            }else{
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoScore();
                    }
                },1000);

            }

        }
    }

    //SETUP OPTION DISPLAY
    private void setupOptDisplay() {
        // Undoes everything an answer or the fifty-fifty help changed: colours, hidden buttons and
        // the click lock.
        replayButton.setClickable(true);
        optionButton1.setBackgroundResource(R.drawable.option_btn);
        optionButton2.setBackgroundResource(R.drawable.option_btn);
        optionButton3.setBackgroundResource(R.drawable.option_btn);
        optionButton4.setBackgroundResource(R.drawable.option_btn);

        optionButton1.setVisibility(View.VISIBLE);
        optionButton2.setVisibility(View.VISIBLE);
        optionButton3.setVisibility(View.VISIBLE);
        optionButton4.setVisibility(View.VISIBLE);

        optionButton1.setClickable(true);
        optionButton2.setClickable(true);
        optionButton3.setClickable(true);
        optionButton4.setClickable(true);
    }

    private void gotoScore() {
        countDown.cancel();
        mediaPlayer.reset();
        // Every way out of the round ends here: time up, lives gone, quitting, finishing the list
        // or declining the video.
        Intent intent = new Intent(this, scoreActivity.class);
        intent.putExtra("KEY_RIGHTANS", rightAnswers);
        // questionIndex is zero-based; after the last question it already equals the list size.
        intent.putExtra("KEY_TOTALQUES", Math.min(questionIndex+1, questions.size()));
        // Passes on whether the rewarded video was left unused.
        intent.putExtra("KEY_ADS",adsPending);
        intent.putExtra("KEY_KATEGORI",categoryId);

        Log.d(TAG, "gotoscore adsisnotshowedyet "+adsPending.toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");

    }

    @Override
    protected void onPause() {

        super.onPause();
        Log.d(TAG, "onPause: ");
        // Leaving the screen stops the clock and sound and ends the round, except while a rewarded
        // video has been asked for, since the ad covering the screen pauses it too.
        countDown.cancel();
        mediaPlayer.reset();
        Log.d(TAG, "onPause: "+rewardRequested.toString());
        if(!rewardRequested){
            finish();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the helper only exists when a network was available at start
        if (googleApiHelper != null) googleApiHelper.disconnect();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("ADREWARD", "onRewardedVideoAdLoaded: TERLOAD");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("ADREWARD", "onRewardedVideoAdOpened: ");
        mediaPlayer.reset();
        // The offer dialog goes away as soon as the video is showing.
        rewardDialog.dismiss();



    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("ADREWARD", "onRewardedVideoStarted: ");
        mediaPlayer.reset();

    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("ADREWARD", "onRewardedVideoAdClosed: ");
        mediaPlayer.reset();
        // The ad is over, so leaving the screen from now on ends the round again (see onPause).
        rewardRequested=false;
        // rewarded is true only if onRewarded ran earlier. Then the counter is restarted, because
        // it was cancelled for the dialog and in onPause, and the same question is shown again,
        // since no advance was posted after the last wrong answer.
        if(rewarded){
            countDown=new MyCounter((remainingSeconds+1)*1000, 1000);
            countDown.start();
            setCurrentQuestion();
        }else{
            // Closing the video without a reward uses it up and ends the round.
            adsPending=false;
            gotoScore();
        }

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("ADREWARD", "onRewarded: ");
        // Redraws the lives as one left; see setNyawa for why exactly one more wrong answer is
        // allowed.
        setNyawa(2);
        adsPending=false;
        rewarded=true;
        Log.d(TAG, "onRewarded: TERBAYAR!");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d("ADREWARD", "onRewardedVideoAdLeftApplication: ");

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("ADREWARD", "onRewardedVideoAdFailedToLoad: ");
    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    public class MyCounter extends CountDownTimer {
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies to the milliseconds before the division, and the modulo only
            // matters for more than an hour; the result feeds the bar, the timer text and
            // remainingSeconds.
            int progress = (int) millisUntilFinished / 1000;
            int seconds = progress % 3600;
            tickSeconds=seconds;

            timeProgress.setProgress(seconds);

            remainingSeconds=seconds;
            // Live score is 15 minus the elapsed seconds, reaching 0 at 15, plus the stored score;
            // as in selectanswer, a negative elapsed time (after the timer help) gives no points.
            // Example: started at 150, now 140, so 5 plus the stored score.
            if(((questionStartTime -remainingSeconds)<=questTimer) && ((questionStartTime -remainingSeconds)>=0)){
                liveScore=questTimer-(questionStartTime- remainingSeconds);
            }else{
                liveScore=0;
            }
            liveScore = liveScore+ dataManager.getCurrentScore();
            scoreText.setText("SCORE : "+ liveScore);

            timerText.setText(""+seconds);
        }

        @Override
        public void onFinish() {
            //KE SCORE

            gotoScore();
        }
    }

    /**
     * Builds a Games API client with the games scope and connects straight away; a connection
     * unlocks the login achievement, a suspension reconnects and a failure is only logged.
     */
    public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private final String TAG = "GoogleApiHelper";
        GoogleApiClient apiClient;
        Context context = null;

        public GoogleApiHelper(Context context) {
            this.context = context;
            // BuildAndConnect Client
            buildGoogleApiClient();
            // Connecting in the constructor means a helper is only made once a network has been
            // seen.
            connect();
        }

        private void buildGoogleApiClient() {

            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();

        }

        public void connect() {
            if (apiClient != null) {
                apiClient.connect();
            }
        }

        /**
         * Disconnects only a client that is currently connected.
         */
        public void disconnect() {
            if (apiClient != null) {
                if (apiClient.isConnected()) {
                    apiClient.disconnect();
                }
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
        public void onConnected(@Nullable Bundle bundle) {
            // Unlock the login achievement
            Games.Achievements.unlock(getGoogleApiClient(),
                    getString(R.string.achievements_login));
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.d(TAG, "onConnectionSuspended: googleApiClient.connect()");
            // Reconnects on suspension without any limit on retries.
            apiClient.connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Log.d(TAG, "onConnectionFailed: connectionResult.toString() = " + connectionResult.toString());

        }
    }
}
