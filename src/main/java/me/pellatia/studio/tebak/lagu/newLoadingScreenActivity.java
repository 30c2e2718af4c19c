/*
 * Runs the loading screen: it checks whether the app and its game data are current, then continues
 * to the main menu. When online, onCreate sets up Remote Config and starts four independent
 * requests: the Remote Config fetch (ad settings and the version-supported flag), the house-ad
 * list, the news count and the data-version check. The Remote Config fetch and the version check
 * post message codes to the main-thread handler, which opens the update, forced-update or
 * no-connection dialogs, or calls launchMainmenu. paksaUpdate and updatePackageName are shared
 * between these paths and decide whether a forced-update dialog can be shown. launchMainmenu keeps
 * the screen up for at least 3 s counted from onCreate; offline, it is called straight away.
 */
package me.pellatia.studio.tebak.lagu;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class newLoadingScreenActivity extends AppCompatActivity {

    FirebaseRemoteConfig remoteConfig;
    private String vname; /* VERSI DI SERVER */
    /**
     * Package id from the version response. It is used for the store link and also gates the
     * forced-update dialog: until it is set, that dialog cannot open.
     */
    private String updatePackageName;

    public ProgressBar pgDownloadBar;
    public Context mContext;
    public TextView statusTv;

    /**
     * Set in onCreate; launchMainmenu measures the elapsed time from it.
     */
    private long startTime;
    private long endTime;
    private long loadingTime;

    public DataManager dataManager;

    Dialog noConnectionDialog;
    /**
     * True only while onPause has hidden the no-connection dialog, so that onResume knows to show
     * it again.
     */
    private boolean noConnectionDialogDijeda;
    /** Set once a forced update is known, from Remote Config or the version check. */
    private boolean paksaUpdate;

    /**
     * Result hook for the Volley requests here: onSuccess gets a result string (a version name, or
     * UPDATE_SUKSES), and onGagal gets the request error.
     */
    public interface VolleyCallback{
        void onSuccess(String result);
        void onGagal(Exception e);
    }

    /**
     * getGameData reports this on success, and updateGameData only continues when it sees it.
     */
    public static final String UPDATE_SUKSES = "OK";
    public static final String UPDATE_GAGAL = "NO";

    /**
     * Values for Message.what, read by the handler's switch.
     */
    public static final int CEK_PERLUUPDATE = 0;
    public static final int CEK_TAKPERLUUPDATE = 1;
    public static final int CEK_PAKSAUPDATE = 2;


    /* GET THE VERSION SUPPORT FLAG FROM FIREBASE */
    private void cekPembaruan2(){
        Log.d(TAG, "cekPembaruan: 2");

        if(!isFinishing()){
            // Fetches with a 60-second cache expiration, so a fetch within a minute of the last
            // one can be answered from the cache.
            remoteConfig.fetch(60)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            Message msg;
                            // Starts as not-forced, so a failed fetch ends without posting
                            // anything.
                            int pesan = CEK_TAKPERLUUPDATE;
                            if(task.isSuccessful()){
                                Log.d(TAG, "onComplete: sukses fetching");

                                // Activation must come before the getBoolean and getLong reads, or
                                // they would return the previously active or default values.
                                remoteConfig.activateFetched();

                                // When the key was never fetched, this falls back to the value in
                                // R.xml.remote_config_defaults. A false value means a forced
                                // update.
                                boolean versiSupport = remoteConfig.getBoolean("version_supported");
                                // The long values are narrowed to int before DataManager stores
                                // them.
                                int modulusAds = (int) remoteConfig.getLong("iklan_tayang");
                                dataManager.setModulusAds(modulusAds);
                                int adrewardTime = (int) remoteConfig.getLong("adreward_time");
                                dataManager.setAdrewardTime(adrewardTime);
                                Log.d(TAG, "APPSUPPORTED: " + versiSupport);

                                if(versiSupport)
                                {
                                    pesan = CEK_TAKPERLUUPDATE;
                                    msg = Message.obtain();
                                }else{
                                    pesan = CEK_PAKSAUPDATE;
                                    msg = Message.obtain();
                                }

                            }else{
                                Log.d(TAG, "onComplete: FETCH FAIL");
                                msg = Message.obtain();
                            }

                            msg.what = pesan;
                            // Only a forced update is posted; the version check alone goes on to
                            // the main menu or its dialogs, which would otherwise be left at 3 s.
                            if(pesan == CEK_PAKSAUPDATE){
                                handler.sendMessage(msg);
                            }

                        } //onComplete
                    }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }
    }



    /**
     * Fetches the house-ad list, stores the whole "ads" array, then reads it back from DataManager
     * and stores the id, app_id and banner of each entry.
     */
    private void getAdHouse(){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getAdHouse.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        try {
                            JSONArray adhouse = response.getJSONArray("ads");
                            dataManager.storeDataAdHouse(adhouse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // This reads the stored array, not the response. If the response had
                            // no "ads" key, the loop runs over whatever getJsonAdHouse already
                            // held.
                            JSONArray adhouse = dataManager.getJsonAdHouse();
                            for (int i = 0 ; i <adhouse.length() ; i++){
                                JSONObject object = (JSONObject) adhouse.get(i);
                                dataManager.storeHouseAdData(object.getString("id"),object.getString("app_id"),object.getString("banner"));
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: adhouse" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getquestion: " + error.getMessage());
            }
        });
        // Volley delivers the listener callbacks on the main thread, so DataManager writes and
        // toasts happen there.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Stores the whole response as game data, then reports UPDATE_SUKSES. A network or HTTP error
     * goes to onGagal instead.
     */
    private void getGameData(final VolleyCallback callback){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, DataManager.url+"devmode/getGameData.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        dataManager.storeJsonGameData(response);

                        callback.onSuccess(UPDATE_SUKSES);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error get game data: " + error.getMessage());
                callback.onGagal(error);
            }
        });
        AppController.getInstance().addToRequestQueue(req);

    }

    private void getNewsCount(){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getNews.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        try {
                            // The "success" field is read as the count of online news items.
                            int count = response.getInt("success");
                            dataManager.setNewsOnlineCount(count);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getcategories: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(req);
    }


    /**
     * Waits so the loading screen lasts at least 3000 ms in total. Called 1200 ms after onCreate,
     * it waits 1800 ms; called at 3500 ms, it waits 0 ms.
     */
    private void launchMainmenu(){
        endTime = System.currentTimeMillis();
        if((endTime - startTime) < 3000){
            loadingTime = 3000 - (endTime - startTime);
        } else {
            loadingTime = 0;
        }
        // new Handler() binds to the calling thread's looper. Every caller here runs on the main
        // thread, so the runnable does too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A forced update that arrived during the wait keeps its dialog up.
                if(paksaUpdate && updatePackageName != null){
                    return;
                }
                Intent i = new Intent(newLoadingScreenActivity.this, mainmenu.class);
                startActivity(i);
                // Finishing removes the loading screen, so Back from the main menu does not return
                // to it.
                finish();
            }
        }, loadingTime);
    }

    /**
     * Created on the main thread, so every message, and the dialogs it opens, runs on the UI
     * thread. The version check posts here, and the Remote Config check only for a forced update,
     * in whichever order their responses arrive.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                // Connectivity is checked again here, because offering a data download makes no
                // sense offline.
                case CEK_PERLUUPDATE:
                    if(isNetworkAvailable(mContext)){
                        showDialogUpdateAvailable();
                    } else {
                        showNoKoneksi();
                    }
                    break;
                case CEK_PAKSAUPDATE:
                    Log.d(TAG, "handleMessage: PAKSA UPDATE");
                    // The flag is set before the finishing check, so both cekVersi and the pending
                    // launchMainmenu runnable see it whichever check arrives first.
                    paksaUpdate = true;
                    if(!isFinishing()){
                        // updatePackageName is only set once getVersiTerbaru has parsed a
                        // response; until then cekVersi posts the forced update again.
                        if(updatePackageName != null){
                            showDialogPaksaUpdate(updatePackageName);
                        }
                        break;
                    }
                    // finishing: fall through and continue to the main menu
                case CEK_TAKPERLUUPDATE:
                    launchMainmenu();
                    break;
            }
        }
    };

    /**
     * The dialog has only an Update button and cannot be cancelled, so it stays on screen and
     * blocks continuing to the main menu.
     */
    private void showDialogPaksaUpdate(final String packageName){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Versi Terbaru Telah hadir!");
        alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.forceupdatemsg));

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Update",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try {
                            // Opens the store app through the market scheme; with no app to handle
                            // it, ActivityNotFoundException switches to the web store page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
                        } catch (ActivityNotFoundException e) { // if GPlay not installed
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
                        }
                    }
                });


        alertDialog.setCancelable(false);
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    private void showDialogUpdateAvailable(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.askforupdatetitle));
        alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.askforupdatemsg));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // No message is posted here. The continue message comes from updateGameData's
                // callback once the data is stored.
                updateGameData();

                dialog.dismiss();
            }
        });

        // Declining continues to the main menu at once; Update fetches the game data first and
        // continues once it is stored.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getApplicationContext().getResources().getString(R.string.btnNoLbl), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                Message msg = Message.obtain();
                msg.what = CEK_TAKPERLUUPDATE;
                handler.sendMessage(msg);
            }
        });


        alertDialog.setCancelable(false);
        if(!isFinishing()){
            alertDialog.show();
        }
    }

    /**
     * Builds a new dialog on every call and keeps it in noConnectionDialog, so onPause, onResume
     * and onDestroy act only on the latest one.
     */
    private void showNoKoneksi(){
        noConnectionDialog = new Dialog(this);
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.setContentView(R.layout.quiz_dialog);

        TextView noTV = noConnectionDialog.findViewById(R.id.dialog_universal_warning_title);
        noTV.setText("No Internet Connection!");

        TextView tvok = noConnectionDialog.findViewById(R.id.dialog_universal_warning_ok);
        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // On API 16 and up, finishAffinity closes this activity and the activities
                    // below it in the task. Older versions only finish this one.
                    finishAffinity();
                }
                else
                {
                    finish();
                }
            }
        });

        TextView cancelBtn = noConnectionDialog.findViewById(R.id.quizdialogButtonClose);
        cancelBtn.setText("Abaikan");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignoring the missing connection continues to the main menu, through the same
                // message the no-update path uses.
                Message msg = Message.obtain();
                msg.what = CEK_TAKPERLUUPDATE;
                handler.sendMessage(msg);

                noConnectionDialog.dismiss();

            }
        });
        TextView descTV = noConnectionDialog.findViewById(R.id.dialog_universal_warning_text);
        descTV.setText(getApplicationContext().getResources().getString(R.string.noinetconnectionmsg));

        noConnectionDialog.setCancelable(false);
        if(!noConnectionDialog.isShowing()){
            noConnectionDialog.show();
        }
    }

    /**
     * Fetches the server's version name and compares it with the stored data version to pick the
     * handler message.
     */
    public void cekVersi(){
        pgDownloadBar.setIndeterminate(true);
        statusTv.setText("Memeriksa Versi Data ....");
        getVersiTerbaru(new VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("CEKVERSI", "onSuccess: " + result);
                Message msg;
                int pesan = CEK_PERLUUPDATE;
                // A forced update already known from Remote Config wins over the version
                // comparison.
                if(paksaUpdate){
                    pesan = CEK_PAKSAUPDATE;
                    msg = Message.obtain();
                } else if(result.equals(dataManager.getDataVersion())){
                    Log.d("CEKVERSI", "onSuccess: Data Sama");
                    pesan = CEK_TAKPERLUUPDATE;
                    msg = Message.obtain();
                } else {
                    Log.d("CEKVERSI", "onSuccess: DATA TAK SAMA");
                    if(result.equals("paksaupdate")){
                        pesan = CEK_PAKSAUPDATE;
                        msg = Message.obtain();
                    } else {
                        pesan = CEK_PERLUUPDATE;
                        msg = Message.obtain();
                    }
                }

                msg.what = pesan;
                handler.sendMessage(msg);
            }

            @Override
            public void onGagal(Exception e) {

            }
        });
    }


    /**
     * Reads the first entry of the "version" array. vname and updatePackageName are set before the
     * callback, so the handler can already use the package id. A JSON error skips the callback,
     * and no message is posted.
     */
    public void getVersiTerbaru(final VolleyCallback callback){
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, DataManager.url+"devmode/getVersion.php", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());

                        try {
                            JSONArray version = response.getJSONArray("version");
                            JSONObject latest_version = (JSONObject) version.get(0);
                            vname = latest_version.getString("version_name");
                            updatePackageName = latest_version.getString("package");

                            callback.onSuccess(vname);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getversi terbaru 2: " + error.getMessage());
                Log.d(TAG, "onErrorResponse: sini kah");
                if(!isFinishing()){
                    // A failed version request is treated as no connection and opens that dialog,
                    // unless the activity is finishing.
                    showNoKoneksi();
                }
            }
        });
        // Timeout 10000 ms, one retry, multiplier 1.0. The retry's timeout grows by 10000 × 1.0 to
        // 20000 ms, so an error arrives after about 30 s at most.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(req);
    }


    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        // Needs an active network that is also connected. A network that is only connecting counts
        // as unavailable.
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loadingscreen);
        startTime = System.currentTimeMillis();
        mContext = getApplicationContext();
        dataManager = new DataManager(mContext);
        dataManager.setUserGplayActive(true);



        pgDownloadBar = findViewById(R.id.loadingscreen_pgb_load);
        statusTv = findViewById(R.id.loadingscreen_tv_status);

        // Online, the checks start. Offline, launchMainmenu runs at once and the screen still
        // stays up for the 3 s minimum.
        if(isNetworkAvailable(mContext)){

            Log.d("CEK_KONEKSI", "onCreate: KONEKSI TERSEDIA");

            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettings(configSettings);

            // Defaults are set before cekPembaruan2, so the reads after a fetch fall back to them
            // for any missing key.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            // These requests run in parallel. Remote Config and the version check can post to the
            // handler in either order.
            cekPembaruan2();

            getAdHouse();

            getNewsCount();

            cekVersi();
        } else {
            launchMainmenu();
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here so its window is not left attached to a destroyed activity.
        if(noConnectionDialog != null && noConnectionDialog.isShowing()){
            noConnectionDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed on pause too, and shown again in onResume when the user returns.
        if(noConnectionDialog != null && noConnectionDialog.isShowing()){
            noConnectionDialog.dismiss();
            noConnectionDialogDijeda = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(noConnectionDialogDijeda){
            noConnectionDialogDijeda = false;
            // Shows the same dialog instance again, with the listeners it already has.
            noConnectionDialog.show();
        }
    }

    public void updateGameData(){
        getGameData(new VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // Only UPDATE_SUKSES moves on to the main menu.
                if(result.equals(UPDATE_SUKSES)){
                    Log.d("UPDATE", "onSuccess: BERHASIL");
                    Message msg = Message.obtain();
                    msg.what = CEK_TAKPERLUUPDATE;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onGagal(Exception e) {
                Log.d("UPDATE GAGAL", "onGagal: "+ e.getMessage());
            }
        });
    }
}
