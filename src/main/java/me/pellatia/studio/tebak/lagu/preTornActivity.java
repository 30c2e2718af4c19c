/*
 * Shows the tournament lobby. On creation it asks the server whether a tournament is open and at
 * what coin price, and it separately downloads the ranking list into a RecyclerView. Both requests
 * go through the shared Volley queue with caching off, and their callbacks update views and the
 * fields they share, such as tourneyEnabled, playerRank and rankItems. When the tournament is
 * enabled the play button appears; pressing it spends the coin price and opens TornActivity, and a
 * Facebook link share earns a coin bonus. A network failure or a closed tournament brings up a
 * blocking dialog whose button opens mainmenu.
 */
package me.pellatia.studio.tebak.lagu;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.pellatia.studio.tebak.lagu.kelas.ranks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class preTornActivity extends AppCompatActivity {
    RecyclerView rankList;
    ranksAdapter rankAdapter;
    /**
     * This is the same list instance handed to rankAdapter in onCreate, so rows appended by
     * getOnlineRanks become visible after notifyDataSetChanged.
     */
    List<ranks> rankItems;
    DataManager dataManager;
    Button playButton;

    TextView rankText, coinText;
    HashMap<String, String> userDetails;
    LinearLayoutManager layoutManager;
    /**
     * One-based position of the signed-in player in the downloaded ranking; it stays 0 when the
     * player's id is not in the list.
     */
    public int playerRank;
    ProgressBar loadingBar;

    Dialog warningDialog, noConnectionDialog, tournamentClosedDialog;
    /**
     * Boxed flag starting at false, so a missing or malformed "tourney" array leaves the
     * tournament treated as closed.
     */
    Boolean tourneyEnabled = false;
    int tourneyPrice;

    ShareButton shareButton;
    CallbackManager callbackManager;

    /**
     * Asks the server for the tournament state. Each entry of the "tourney" array overwrites
     * tourneyEnabled and tourneyPrice, so with several entries the last one wins. The price is
     * also saved in dataManager, where the play button label and the affordability check read it.
     */
    private void fetchIsTourneyEnabled(){
        // Clears any cached copy of the endpoint before requesting; together with
        // setShouldCache(false) below, this means each visit reads the current state.
        AppController.getInstance().getRequestQueue().getCache().invalidate(DataManager.url+"isTourneyEnabled.php",true);
        JsonObjectRequest tourneyRequest = new JsonObjectRequest(Request.Method.GET,DataManager.url+"isTourneyEnabled.php",null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        Log.d(TAG, response.toString());
                        try{
                            JSONArray tourneyArray = response.getJSONArray("tourney");
                            for(int i = 0; i<tourneyArray.length();i++){
                                JSONObject tourneyWrapper = (JSONObject) tourneyArray.get(i);
                                tourneyEnabled = tourneyWrapper.getBoolean("isEnabled");
                                Log.d(TAG, "onResponse: "+tourneyEnabled.toString());
                                tourneyPrice = tourneyWrapper.getInt("tornPrice");
                                dataManager.setTourneyPrice(tourneyPrice);
                            }
                        } catch (JSONException ex){
                            ex.printStackTrace();
                        }
                        // This runs even after a JSONException, using whatever flag was parsed
                        // before the error. It is skipped while the activity is finishing, because
                        // setTournament may create and show a dialog on this context.
                        if(!isFinishing()) setTournament(tourneyEnabled);
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        VolleyLog.d(TAG, "Error getcategories: "+error.getMessage());
                        // A failed request is treated as no connection and blocks the screen with
                        // a non-cancelable dialog.
                        if(!isFinishing()) showNoKoneksi();
                    }
                }
        );
        tourneyRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(tourneyRequest);
    }

    /**
     * Downloads the ranking, in which the row index becomes the displayed rank, so the list order
     * must be best-first. Each entry becomes a ranks item appended to rankItems.
     */
    private void getOnlineRanks(){
        AppController.getInstance().getRequestQueue().getCache().invalidate(DataManager.url+"getTourneyRanks.php",true);
        JsonObjectRequest ranksRequest = new JsonObjectRequest(Request.Method.GET,DataManager.url+"getTourneyRanks.php",null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response){
                        Log.d(TAG, response.toString());
                        try{
                            JSONArray ranksArray = response.getJSONArray("ranks");
                            for(int i = 0; i<ranksArray.length();i++){
                                JSONObject ranksWrapper = (JSONObject) ranksArray.get(i);
                                String playerId = ranksWrapper.getString("gid");
                                String playerDispName = ranksWrapper.getString("playername");
                                String playerEmail = ranksWrapper.getString("playeremail");
                                String playerProfPic = ranksWrapper.getString("pp_url");
                                int playerScore = ranksWrapper.getInt("score");

                                ranks rank= new ranks(playerId, playerDispName, playerEmail, playerProfPic, playerScore);

                                rankItems.add(rank);
                                // Compares the entry's gid with the stored user value under
                                // KEY_USER_NAME. For example, a match at index 4 gives playerRank
                                // 5, which is shown in rankText.
                                if(playerId.equals(userDetails.get(DataManager.KEY_USER_NAME))){
                                    playerRank = i+1;
                                    rankText.setText(""+playerRank);

                                    rankText.setClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Attaches the adapter and hides the loading bar even when parsing stopped
                        // early, showing whichever rows were added before the error. On a network
                        // error neither happens and the bar stays visible.
                        setUpDisplay();
                        rankAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        VolleyLog.d(TAG, "Error getcategories: "+error.getMessage());
                    }
                }
        );
        ranksRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(ranksRequest);
    }

    /**
     * Applies the server's tournament state: when enabled it shows the priced play button, and
     * when disabled it shows a closed notice that cannot be dismissed.
     */
    private void setTournament(boolean stat){
        if(stat){ // setting ke playable
            playButton.setVisibility(View.VISIBLE);
            playButton.setText("PLAY "+dataManager.getTourneyPrice());
            // The share button, which is a coin top-up, is offered only to players holding less
            // than twice the price. For example, with a price of 50, 80 coins is under 100 so the
            // button shows, while 100 coins hides it.
            if(dataManager.getTotalScoreTimer() < dataManager.getTourneyPrice()*2){
                shareButton.setVisibility(View.VISIBLE);
            } else shareButton.setVisibility(View.GONE);
        } else { // ngeset ke no play
            tournamentClosedDialog = new Dialog(this);
            tournamentClosedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            tournamentClosedDialog.setContentView(R.layout.quiz_dialog);
            TextView okButton = tournamentClosedDialog.findViewById(R.id.dialog_universal_warning_ok);
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Starts mainmenu on top of this activity; this activity is not finished here.
                    Intent thisintent = new Intent(preTornActivity.this, mainmenu.class);
                    startActivity(thisintent);
                }
            });
            TextView closeButton = tournamentClosedDialog.findViewById(R.id.quizdialogButtonClose);
            closeButton.setVisibility(View.GONE);
            TextView mainText = tournamentClosedDialog.findViewById(R.id.dialog_universal_warning_text);
            mainText.setText("Saat ini kompetisi belum tersedia, mainkan terus tebak lagu populer dan nantikan kompetisi berhadiahnya");
            tournamentClosedDialog.setCancelable(false);
            tournamentClosedDialog.show();
        }
    }

    /**
     * Called only from the ranks response, so the list gets its layout manager and adapter once
     * data has been parsed.
     */
    private void setUpDisplay(){
        rankList.setLayoutManager(layoutManager);
        rankList.setItemAnimator(new DefaultItemAnimator());
        rankList.setAdapter(rankAdapter);

        loadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook callback manager; without this, the share callbacks
        // registered in onCreate never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretourney);

        dataManager = new DataManager(this);
        userDetails = dataManager.getUserDetail();

        rankItems = new ArrayList<>();
        rankAdapter = new ranksAdapter(rankItems, this);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        shareButton = findViewById(R.id.fb_share_btn);

        rankList = findViewById(R.id.activitypretourney_rv_onlineranks);
        playButton = findViewById(R.id.pretorn_play_btn);
        // Uses the price stored from an earlier visit until fetchIsTourneyEnabled delivers the
        // current one.
        playButton.setText("PLAY "+dataManager.getTourneyPrice());
        loadingBar = findViewById(R.id.activitypretorn_pgb_loadranks);
        loadingBar.setVisibility(View.VISIBLE);

        coinText = findViewById(R.id.activitymainmenu_tv_totalcoin);
        coinText.setText(""+dataManager.getTotalScoreTimer());
        rankText = findViewById(R.id.activitymainmenu_tv_playerperingkat);
        rankText.setClickable(false);
        rankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls the list so the player's own row, at index playerRank-1, comes into
                // view.
                layoutManager.scrollToPosition(playerRank-1);
            }
        });
        shareButton.setVisibility(View.GONE);
        // Started before the ranks request. The two responses may arrive in either order, since
        // setTournament touches the play and share buttons while the ranks callback touches
        // rankText and the list.
        fetchIsTourneyEnabled();

        if(!FacebookSdk.isInitialized()){
            FacebookSdk.sdkInitialize(this);
        } else {
            Log.d(TAG, "onCreate: fbsdk connected");
        }
        // Created after the SDK is initialized, for registerCallback below.
        callbackManager = CallbackManager.Factory.create();
        getOnlineRanks();

        // Kept hidden until setTournament shows it for an enabled tournament, so the player cannot
        // join before the state is known.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Joining needs at least as many coins as the price. For example, with a price of
                // 50, a player with 120 coins opens TornActivity and is charged the fee, while a
                // player with 40 coins sees the warning instead.
                if(dataManager.getTotalScoreTimer()>=dataManager.getTourneyPrice()){
                    Intent thisintent = new Intent(preTornActivity.this, TornActivity.class);
                    startActivity(thisintent);
                    // Charges the entry fee by passing the negated price to the same setter that
                    // the share bonus calls with 25, then refreshes the coin label.
                    dataManager.setTotalScoreTimer(-dataManager.getTourneyPrice());
                    coinText.setText(""+dataManager.getTotalScoreTimer());
                } else {
                    showCoinKurang();
                }
            }
        });

        shareButton.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>(){

            @Override
            public void onCancel() {
                Toast.makeText(preTornActivity.this, "SHARE DIBATALKAN", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(preTornActivity.this, "SHARE ERROR", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "onSuccess: sukses sharing");
                Toast.makeText(preTornActivity.this, "SHARE SUKSES", Toast.LENGTH_LONG).show();
                // Grants 25 coins for a completed share and hides the button, so the bonus cannot
                // be claimed again during this visit.
                dataManager.setTotalScoreTimer(25);
                showDialogWarning("Anda mendapatkan bonus koin!");
                shareButton.setVisibility(View.GONE);
                coinText.setText(""+dataManager.getTotalScoreTimer());
            }
        });
        // The shared link points at the store page taken from the playstore_url string resource.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getResources().getString(R.string.playstore_url)))
                .setQuote("Ayo ikuti turnamen berhadiah di game tebak lagu populer. Apa Kamu bisa kalahkan aku?")
                .build();
        shareButton.setShareContent(linkContent);
    }

    /**
     * A plain alert that only closes itself; the local alertDialog can be captured by the listener
     * because it is assigned only once.
     */
    private void showCoinKurang(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Koin Tidak Cukup");
        alertDialog.setMessage("Anda tidak memiliki cukup koin untuk bergabung kedalam turnamen ini!");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * This dialog is non-cancelable, so back presses and outside taps do not close it; the OK
     * button, which leads to mainmenu, is the way out.
     */
    private void showNoKoneksi(){
        noConnectionDialog = new Dialog(this);
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.setContentView(R.layout.quiz_dialog);
        TextView okButton = noConnectionDialog.findViewById(R.id.dialog_universal_warning_ok);
        okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent thisintent = new Intent(preTornActivity.this, mainmenu.class);
                startActivity(thisintent);
            }
        });
        TextView closeButton = noConnectionDialog.findViewById(R.id.quizdialogButtonClose);
        closeButton.setVisibility(View.GONE);
        TextView mainText = noConnectionDialog.findViewById(R.id.dialog_universal_warning_text);
        mainText.setText("No Internet Connection!\nPastikan anda terhubung dengan koneksi yang baik untuk bermain mode kompetisi!");
        noConnectionDialog.setCancelable(false);
        noConnectionDialog.show();
    }

    /**
     * A generic success dialog with a fixed "Selamat!" title and the given message. Unlike the
     * other dialogs it can be cancelled, and it is not shown once the activity is finishing.
     */
    public void showDialogWarning(String text){
        warningDialog = new Dialog(this);
        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warningDialog.setContentView(R.layout.quiz_dialog);
        TextView mainText = warningDialog.findViewById(R.id.dialog_universal_warning_title);
        mainText.setText("Selamat!");
        mainText = warningDialog.findViewById(R.id.dialog_universal_warning_text);
        mainText.setText(""+text);
        TextView okButton = warningDialog.findViewById(R.id.dialog_universal_warning_ok);
        TextView closeButton = warningDialog.findViewById(R.id.quizdialogButtonClose);
        closeButton.setVisibility(View.GONE);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        warningDialog.setCancelable(true);
        if(!isFinishing()) warningDialog.show();
    }
}
