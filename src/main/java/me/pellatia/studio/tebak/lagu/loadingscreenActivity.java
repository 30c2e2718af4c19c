/*
 * Runs the startup screen of a song-guessing quiz and decides when the player may move on to the
 * main menu. A single main-thread Handler acts as a state machine. Worker threads, Volley
 * callbacks and an AsyncTask post integer codes to it, and each case starts the next step. The
 * usual path is: check local data, download missing audio files, compare the server data version
 * with the stored one, read remote config flags, then launch the main menu. Other branches fetch
 * fresh data, offer or force an update, or show no-connection dialogs. The progress bar, status
 * text, parallel file lists and byte counters are shared between these steps and the download
 * task.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.ContentValues.TAG;

/**
 * The layout must provide the progress bars, status text, guest button and sign-in button that
 * onCreate looks up, because the handler writes to them as soon as messages arrive.
 */
public class loadingscreenActivity extends AppCompatActivity {

    /**
     * Used in two modes: indeterminate while checking, and determinate from 0 to 100 while files
     * download.
     */
    public ProgressBar pgDownloadBar ;
    public TextView statusTv ;
    /**
     * Skips sign-in: dataManager records a guest login and the main menu opens right away.
     */
    Button playAsGuestButton ;
    private static final String URL_REG_PLAYER = "http://quizserver.example/admin/registerUser.php";

    /**
     * The codes from here to DOWNLOAD_FINISH are the msg.what values the handler switches on. Each
     * must stay distinct, or two steps of the flow would merge.
     */
    private static final int CEK_KONEKSI_OK =  0 ;
    private static final int CEK_KONEKSI_NO = 1 ;
    private static final int CEK_DATA_ISAVAILABLE = 2 ;
    private static final int CEK_DATA_ISUNAVAILABLE = 3 ;
    private static final int CEK_DATA_ISUPDATE = 4 ;
    private static final int CEK_DATA_ISOUTDATE = 5 ;
    private static final int CEK_FILE_MP3 = 6 ;
    private static final int CEK_VERSION_SUPPORTED = 7 ;
    private static final int DOWNLOAD_FINISH = 8 ;

    /**
     * Created in onCreate with the application context. It is read from worker threads, Volley
     * callbacks and the download task alike.
     */
    DataManager dataManager ;
    /**
     * Holds the version_name of the last successful getVersiTerbaru response.
     */
    private String vname ;


    ProgressBar loadingProgressBar;

    /**
     * Holds the application context, set in onCreate, so callbacks can check connectivity and read
     * resources without the activity reference.
     */
    private static Context context ;

    SharedPreferences prefs ;

    Dialog noConnectionDialog ;


    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private GoogleApiClient mGoogleApiClient;

    private SignInButton signInButton ;
    /**
     * Tells the sign-in result apart from request code 0, which the no-connection settings screen
     * uses in onActivityResult.
     */
    private static int  RC_SIGN_IN = 9001 ;

    FirebaseRemoteConfig remoteConfig  ;
    String defaultValue = "1" ;


    /**
     * fileMp3name and fileSize are parallel lists: the size at index i belongs to the file name at
     * index i. downloadFiles depends on this because it reads fileSize by the position of each
     * name.
     */
    private  List<String> fileMp3name = new ArrayList<>() ;
    private List<Double> fileSize = new ArrayList<>() ;


    /**
     * Two sound files that downloadWithAsync always appends to the download list. Their expected
     * sizes are hardcoded there in the same order.
     */
    private  String[] requiredsound =  {"truesound.mp3","falsesound.mp3"} ;
    /**
     * Sum of all expected sizes in bytes. It is the denominator of the MB figure in the status
     * text.
     */
    double totalFileSize ;
    /**
     * Running byte count across every file in one download pass. Files already present or bundled
     * add their expected size instead of bytes actually read.
     */
    double downloadedBytes = 0.0 ;
    private Boolean isMp3Avail = false ;
    /**
     * Selects the single file that the DOWNLOAD_FINISH case hands to a new download task.
     */
    int currentFileIndex = 0 ;

    /**
     * Result channel for the Volley request helpers: onSuccess carries a string result and onGagal
     * carries the exception.
     */
    public interface VolleyCallback{
        void onSuccess(String result);
        void onGagal(Exception e);
    }

    /**
     * Created on the main thread with the default constructor, so handleMessage runs on the main
     * looper. Worker threads may post here, but only this code touches views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what){
            // Ends the bar at full while showing the no-network text, so it does not stay in an
            // endless spin.
            case CEK_KONEKSI_NO:
            statusTv.setText("Tidak Terhubung Dengan Jaringan!");
            pgDownloadBar.setProgress(100);
            break;

            case CEK_KONEKSI_OK:
                statusTv.setText("Terhubung!");
                // This overwrites the previous text at once, so only the update-check text is
                // visible.
                statusTv.setText("Memeriksa Pembaruan Data");
                cekdata();
                break;

            // Reached after downloads finish. The one-second delay is followed by the online
            // version comparison in cekPembaruan.
            case CEK_DATA_ISAVAILABLE:
                statusTv.setText("Memeriksa Pembaruan Data.....");
                pgDownloadBar.setIndeterminate(true);
                // Waits on the handler, not by sleeping, so the screen stays responsive.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cekPembaruan();
                    }
                }, 1000);
            break ;

            // Local data is missing or not usable. After two seconds, fresh data is fetched if a
            // network is connected; otherwise the settings-or-exit dialog appears.
            case CEK_DATA_ISUNAVAILABLE:
                statusTv.setText("Memeriksa Koneksi Internet.....");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isNetworkAvailable(context)){
                            statusTv.setText("Mengunduh Data.....");

                            simpanDataTerbaru();
                        }else{
                            showDialogNoConnection();
                        }
                    }
                }, 2000);
            break ;

            // Every path that lets the player go on ends here, including a failed remote config
            // fetch and the "ignore" buttons of the dialogs.
            case CEK_DATA_ISUPDATE:
                launchMainmenu() ;
            break ;

            // The server version differs from the stored one, so the player is asked whether to
            // refresh the data.
            case CEK_DATA_ISOUTDATE:
                showDialogUpdateAvailable();
            break ;

            case CEK_FILE_MP3:
                cekFileMp3();
                break ;

            case CEK_VERSION_SUPPORTED:
                cekPembaruan2();
                break ;

            // Starts a download task for just the file at currentFileIndex, not the whole list.
            case DOWNLOAD_FINISH:
                String[] params = new String[1] ;
                params[0] = fileMp3name.get(currentFileIndex) ;

                DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL() ;
                downloadFileFromURL.execute(params);

        }

        }
    };


    /**
     * Builds the list of audio files that are neither in internal storage nor bundled as raw
     * resources, then hands it to downloadWithAsync. If either stored JSON array is null, it only
     * logs, no message is posted, and the screen stays where it is.
     */
    private void cekFileMp3(){
        List<String> filesavailable = new ArrayList<String>() ;
        // A second pass, after a data update, starts from empty lists and no bytes counted.
        fileMp3name.clear();
        fileSize.clear();
        downloadedBytes = 0.0 ;

        // getJarrayUserCat is not part of this null check, so the loop below assumes it is present
        // whenever questions and categories are.
        if (dataManager.getJsonQuestion() != null && dataManager.getJsonCategories() != null){
            try {
                JSONArray jarrayQuestions = dataManager.getJsonQuestion() ;
                JSONArray jarrayCategories = dataManager.getJsonCategories() ;
                JSONArray jarrayUserCategories = dataManager.getJarrayUserCat() ;

                // Compares every user category with every question: cost grows with categories
                // times questions.
                for (int i = 0 ; i < jarrayUserCategories.length() ; i++){//loop user categories
                    JSONObject jsonObjectUserCategory = (JSONObject) jarrayUserCategories.get(i) ;

                    for (int j = 0 ; j < jarrayQuestions.length() ; j++){//loop question categories
                        JSONObject jsonObjectQuestion = (JSONObject) jarrayQuestions.get(j) ;

                        // A question counts only if it belongs to this category and its level is
                        // unlocked. For example, with current_level 3, questions at id_level 1, 2
                        // and 3 are included and level 4 is not.
                        if (jsonObjectUserCategory.getString("id").equals(jsonObjectQuestion.getString("catid")) && jsonObjectQuestion.getInt("id_level") <= jsonObjectUserCategory.getInt("current_level")){
                            // Drops the last four characters of the file name, the extension such
                            // as ".mp3", to get a raw resource name.
                            String temp_name = jsonObjectQuestion.getString("quesmp3").substring(0,jsonObjectQuestion.getString("quesmp3").length()-4) ;

                            // getIdentifier returns 0 when no such raw resource exists. A file is
                            // listed only if it is absent from both internal storage and the
                            // bundled resources.
                            if (!getFileStreamPath(jsonObjectQuestion.getString("quesmp3")).exists() && getResources().getIdentifier(temp_name,"raw",getPackageName()) == 0){
                                fileMp3name.add(jsonObjectQuestion.getString("quesmp3"));
                                Double size = jsonObjectQuestion.getDouble("filesize") ;
                                fileSize.add(size);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, using whatever files were collected before the
            // exception.
            downloadWithAsync() ;
        }else{
            Log.d(TAG, "Json data question tidak ada");
        }
    }

    /**
     * Called from the handler after downloads finish. The thread only starts the version request
     * and then ends; the comparison happens in the callback, which reports back through handler
     * messages.
     */
    private void cekPembaruan(){
        Log.d(TAG, "cekPembaruan2: 1");
        Thread cekpembaruanthread = new Thread(){
            @Override
            public void run() {
                getVersiTerbaru(new VolleyCallback() {
                    @Override
                    public void onSuccess(String dataonline) {
                        Log.d(TAG, "dataonline: "+ dataonline);
                        Log.d(TAG, "datalokal: "+ dataManager.getDataVersion());

                        // An exact string match with the stored version moves on to the remote
                        // config check. Any difference, even just formatting, counts as outdated.
                        if (dataonline.equals(dataManager.getDataVersion()) ){
                            Message versionSupportedMessage = Message.obtain();
                            versionSupportedMessage.what = CEK_VERSION_SUPPORTED ;
                            handler.sendMessage(versionSupportedMessage);
                        }else{
                            Message msg = Message.obtain();
                            msg.what = CEK_DATA_ISOUTDATE ;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onGagal(Exception e) {
                        String msg = e.getMessage() ;
                        Log.d(TAG, "onGagal cekpembaruan: "+msg);
                    }
                });

            }
        };
        cekpembaruanthread.start();
    }

    /**
     * Fetches remote config and applies its settings before the player may continue. The
     * isFinishing guard skips this once the activity is closing, so no listener is attached to a
     * dying screen.
     */
    private void cekPembaruan2(){
        Log.d(TAG, "cekPembaruan: 2");

        if (!isFinishing()){

            // Value in seconds: a fetch within a minute of the last one can be answered from the
            // cached values.
            long cacheExpiration = 60 ; //detik

            Task<Void> remoteConfigTask = remoteConfig.fetch(cacheExpiration);

            remoteConfigTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()){
                        Log.d(TAG, "onComplete: sukses fetching");
                        // Fetched values take effect only after activation, so the reads below see
                        // the new values and not the defaults.
                        remoteConfig.activateFetched() ;

                        // The next four keys fall back to the defaults from
                        // R.xml.remote_config_defaults that were set in onCreate.
                        Boolean supported = remoteConfig.getBoolean("version_supported") ;
                        int iklantayang = (int) remoteConfig.getLong("iklan_tayang") ;
                        dataManager.setModulusAds(iklantayang);

                        int adrewardtime = (int) remoteConfig.getLong("adreward_time") ;
                        String urlplaystore = remoteConfig.getString("url_playstore") ;
                        // An empty store id is replaced by the app package name, which the
                        // force-update dialog puts into the store link.
                        if (urlplaystore.length() < 1 || urlplaystore == null){
                            urlplaystore = "me.pellatia.studio.tebak.lagu" ;
                        }
                        dataManager.setAdrewardTime(adrewardtime);

                        Log.d(TAG, "APPSUPPORTED: "+supported);

                        // An unsupported version gets a dialog that offers only the store and
                        // cannot be cancelled. The flow does not go on to the main menu from
                        // there.
                        if (!supported){
                            showDialogPaksaUpdate(urlplaystore);
                        }else{
                            Message msg = Message.obtain();
                            msg.what = CEK_DATA_ISUPDATE ;
                            handler.sendMessage(msg);
                        }
                    }else{
                        // A failed fetch does not block the player; the values already active are
                        // used.
                        Log.d(TAG, "onComplete: FETCH FAIL");
                        Message msg = Message.obtain();
                        msg.what = CEK_DATA_ISUPDATE ;
                        handler.sendMessage(msg);
                    }
                }
            });

            remoteConfigTask.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // onComplete above already goes on after a failed fetch.
                    Log.d(TAG, "onFailure: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Entry point of the check, also re-run after fresh data, a data reset, or a return from
     * settings. A worker thread decides and posts the result, so the sleep does not freeze the
     * screen.
     */
    private void cekdata(){
        Thread cekthread = new Thread(){
            @Override
            public void run() {
                try {
                    // Gives two seconds before deciding, which also keeps the loading screen
                    // visible for at least that long.
                    sleep(2000);

                    // Stored data counts as usable only when the version is not "dev" and both
                    // categories and questions are present. Anything else leads to a fresh
                    // download.
                    if (!dataManager.getDataVersion().equals("dev") && dataManager.getJsonCategories() != null && dataManager.getJsonQuestion() != null){//sudah ada question dan ada versionnya
                        Message msg = Message.obtain();
                        msg.what = CEK_FILE_MP3 ;
                        handler.sendMessage(msg);
                    }else{
                        Message msg = Message.obtain();
                        msg.what = CEK_DATA_ISUNAVAILABLE ;
                        handler.sendMessage(msg);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } ;
        cekthread.start();
    }

    private void downloadWithAsync(){
        //save to file
        Double[] filesize_sound = {10440.0,8950.0} ;
        // The required sounds are added after the question files. A second call without
        // cekFileMp3's clearing would append them again.
        for (int i = 0 ; i < requiredsound.length ; i++){
            fileMp3name.add(requiredsound[i]) ;
            fileSize.add(filesize_sound[i]) ;
        }

        // Example with no question files missing: 10440 + 8950 gives a total of 19390 bytes, shown
        // as 0.02 MB.
        double total = 0 ;
        for (int i = 0 ; i < fileSize.size() ; i++){
            total += fileSize.get(i) ;
        }
        this.totalFileSize = total ;

        // The whole name list goes to one task, in the same order as fileSize, so index i matches
        // in both lists.
        DownloadFileFromURL downloadFileFromURL = new DownloadFileFromURL() ;
        downloadFileFromURL.execute(fileMp3name.toArray(new String[fileMp3name.size()]));
    }


    /**
     * Downloads or confirms each listed file in the background and reports progress as four
     * strings: file percent, file index, file count and cumulative bytes. When finished, it
     * signals the handler to check for updates.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return downloadFiles(params);
        }

        @Override
        protected void onPostExecute(String o) {
            onFilesDownloaded(o);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateDownloadProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the main thread. The bar moves only when a progress entry reports 100 percent,
         * so it advances once per finished file, not with each chunk.
         */
        protected void updateDownloadProgress(String ... progress ) {

            pgDownloadBar.setIndeterminate(false);

            if (Integer.valueOf(progress[0]) == 100){
                // The bar shows the index of the file just finished out of the total count. For
                // example, index 1 of 4 gives 1*100/4 = 25.
                Integer count = Integer.valueOf(progress[1])*100/Integer.valueOf(progress[2]) ;
                pgDownloadBar.setProgress(count);

                // Dividing by 1048576 (2 to the 20th) turns bytes into MB. For example, 19390
                // bytes becomes about 0.0185, printed as 0.02.
                double downloaded = Double.parseDouble(progress[3])/1048576 ;
                double total = totalFileSize/1048576 ;

                statusTv.setText("Mengunduh Data.... "+String.format("%.2f" ,downloaded)+"/"+String.format("%.2f" ,total)+"MB (" +pgDownloadBar.getProgress()+"%)");
            }
        }

        /**
         * Runs whatever happened to each file, since downloadFiles catches its own errors and
         * always returns null. The bar is set to full and the update check follows.
         */
        protected void onFilesDownloaded(String file) {
            pgDownloadBar.setProgress(100);
            isMp3Avail = true ;
            Message msg = Message.obtain();
            msg.what = CEK_DATA_ISAVAILABLE ;
            handler.sendMessage(msg);
        }


        /**
         * For each name: bundled raw files and stored files of the expected size are counted
         * without downloading. Any other file is fetched from DataManager.uploadUrl plus the name
         * and written to private internal storage.
         */
        protected String downloadFiles(String ... f_url) {
            int count;

            for (int i = 0 ; i < f_url.length ; i++){
                String temp_name = f_url[i].substring(0,f_url[i].length()-4) ;
                Log.d("cekking ","" +f_url[i]+" RAW : "+temp_name);
                int soundfileid = getResources().getIdentifier(temp_name,"raw",getPackageName()) ;

                if (soundfileid == 0){
                     // A stored file is reused only if its length equals the expected size
                     // exactly. A partial file from an earlier failed download fails this test and
                     // is downloaded again.
                     if(getFileStreamPath(f_url[i]).exists() && getFileStreamPath(f_url[i]).length() == fileSize.get(i)){
                         downloadedBytes += fileSize.get(i) ;
                         publishProgress(new String[]{"100" , String.valueOf(i) , String.valueOf(f_url.length), String.valueOf(downloadedBytes)});
                         Log.d("CEKMP3FILE", "File "+f_url[i]+" Tersedia");

                     }else{
                         //-unduh
                         try {
                             // The URL is a plain string join, so the name must already be valid
                             // inside a URL.
                             URL url = new URL(DataManager.uploadUrl + f_url[i]);
                             Log.d("DOWNLOADING ", "" + f_url[i]);
                             URLConnection connection = url.openConnection();
                             connection.connect();
                             // Used only as the denominator of the per-file percent.
                             int lengthOfFile = connection.getContentLength();

                             // try-with-resources closes both streams even when reading fails
                             // partway. MODE_PRIVATE replaces any earlier content of the file.
                             try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                                  OutputStream output = openFileOutput(f_url[i], MODE_PRIVATE)) {

                                 byte[] data = new byte[1024];
                                 long total = 0;

                                 while ((count = input.read(data)) != -1) {
                                     total += count;
                                     downloadedBytes += count;
                                     // Per-file percent from bytes read so far. For example, 512
                                     // of 1024 gives 50. Only the chunk that brings it to 100
                                     // makes the screen update.
                                     publishProgress(new String[]{"" + (int) ((total * 100) / lengthOfFile), String.valueOf(i), String.valueOf(f_url.length), String.valueOf(downloadedBytes)});
                                     output.write(data, 0, count);
                                 }

                                 output.flush();
                             }
                         } catch (Exception e) {
                             Log.e("Error di sini?: ", e.getMessage());
                         }
                     }//if exists

                }else{
                    downloadedBytes += fileSize.get(i) ;
                    publishProgress(new String[]{"100" , String.valueOf(i) , String.valueOf(f_url.length), String.valueOf(downloadedBytes)});
                    Log.d("CEKMP3FILE", "File "+f_url[i]+" Tersedia");
                }
            }

            // The return value is unused: onFilesDownloaded passes it on but never reads it.
            return null;
        }
     }


    /**
     * Fire-and-forget request started from onCreate. It stores the raw "ads" array, then reads it
     * back and stores id, app_id and banner for each entry.
     */
    private void getAdHouse(){
        JsonObjectRequest getadhouseJson = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getAdHouse.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, ""+response.toString());

                try {
                    JSONArray jarrayAd = response.getJSONArray("ads") ;
                    dataManager.storeDataAdHouse(jarrayAd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A separate try block: a bad entry shows a toast, but the array saved by the
                // first block stays stored.
                try {
                    JSONArray jsoArrayAdhouse = dataManager.getJsonAdHouse() ;
                    for (int i = 0 ; i < jsoArrayAdhouse.length() ; i++){
                        JSONObject objectAdhouse = (JSONObject) jsoArrayAdhouse.get(i) ;
                        dataManager.storeHouseAdData(objectAdhouse.getString("id"),objectAdhouse.getString("app_id"),objectAdhouse.getString("banner"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error: adhouse"+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getquestion: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(getadhouseJson);
    }


    /**
     * Stores the "category" array and then calls onSuccess. A missing key calls onGagal. A network
     * error is only logged and the callback is never called.
     */
    private void getCategories(final VolleyCallback callback){
        JsonObjectRequest getcatJson = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getCategories.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, ""+response.toString());

                try {
                    JSONArray jsoArrayCat = response.getJSONArray("category") ;
                    dataManager.storeDataCategories(jsoArrayCat);
                    callback.onSuccess("sukses");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onGagal(e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getcategories: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(getcatJson);
    }


    /**
     * Stores the "questions" array with no callback. simpanDataTerbaru relies on its fixed sleep
     * before re-checking for the data.
     */
    private void getQuestions(){
        JsonObjectRequest getquestionJson = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getQuestionNew.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, ""+response.toString());

                try {
                    JSONArray jsoArrayQuest = response.getJSONArray("questions") ;
                    dataManager.storeDataQuestion(jsoArrayQuest);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getquestion: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(getquestionJson);
    }

    /**
     * Saves the integer under "success" as the online news count. Failures are only logged.
     */
    private void getNewsCount(){
        JsonObjectRequest getNewsCount = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getNews.php", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, ""+response.toString());

                try {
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

        AppController.getInstance().addToRequestQueue(getNewsCount);
    }

    /**
     * Sends a GET for the version list and passes the first entry's version_name to
     * callback.onSuccess. Parse failures and network errors open the no-connection dialog instead
     * of calling onGagal.
     */
    public void getVersiTerbaru(final VolleyCallback callback){
        final Response.Listener<JSONObject> listener  = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, ""+response.toString());
                try {
                    JSONArray jarrayVersi = response.getJSONArray("version") ;
                    // Takes only the first entry of the version array. An empty array throws and
                    // ends in the no-connection dialog.
                    JSONObject jobVersion = (JSONObject) jarrayVersi.get(0) ;
                    vname = jobVersion.getString("version_name");
                    callback.onSuccess(vname);

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isFinishing()){
                        showNoKoneksi();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error getversi terbaru 2: " + error.getMessage());
                Log.d(TAG, "onErrorResponse: sini kah");
                if (!isFinishing()){
                    showNoKoneksi();
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, DataManager.url+"getVersion.php",null,listener,errorListener) ;
        // Ten-second timeout, one retry, backoff multiplier 1.0, so the retry waits just as long.
        // A failure therefore shows after roughly twenty seconds at most.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * True only if there is an active network and it reports itself connected. Having a network
     * does not prove the server can be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null &&
                connectivity.getActiveNetworkInfo().isConnected();
    }

    /**
     * Views and dataManager are set up before cekdata, because the handler uses them for every
     * message.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened with the pref name from DataManager. Nothing in this activity reads this field
        // afterward.
        prefs = getSharedPreferences(DataManager.PREF_NAME,MODE_PRIVATE) ;
        setContentView(R.layout.loadingscreen);
        pgDownloadBar  = findViewById(R.id.loadingscreen_pgb_load);
        statusTv = findViewById(R.id.loadingscreen_tv_status) ;
        playAsGuestButton = findViewById(R.id.loadingactivity_btn_playasguest) ;

        context = getApplicationContext();
        dataManager = new DataManager(context) ;

        // The max of 100 applies once the bar leaves indeterminate mode during downloads.
        pgDownloadBar.setIndeterminate(false);
        pgDownloadBar.setMax(100);
        statusTv.setText("Memeriksa Data.....");
        pgDownloadBar.setIndeterminate(true);

        // remoteConfig is assigned below, after this call. That is enough, because handler
        // messages run on the main looper only after onCreate returns.
        cekdata();

        //REMOTE CONFIG
        remoteConfig = FirebaseRemoteConfig.getInstance() ;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build() ;
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // Needed by firebaseAuthWithGoogle to exchange the Google account for a Firebase session.
        mAuth = FirebaseAuth.getInstance();

        // Asking for an ID token is what makes acct.getIdToken usable for the Firebase credential.
        // Email is requested for the login session and server registration.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        mGoogleApiClient =  new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API,gso).build();
        signInButton = findViewById(R.id.sign_in_button) ;
        loadingProgressBar = findViewById(R.id.splashscreen_pgb_loading) ;


        // Shows the sign-in spinner before the sign-in screen opens.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                signIn();
            }
        });

        playAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataManager.loginAsGuest();
                launchMainmenu();
            }
        });

        // These two requests run independently of the check chain started above and do not affect
        // when the main menu opens.
        getNewsCount();
        getAdHouse();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes the two results this screen waits for: Google sign-in by RC_SIGN_IN, and the settings
     * screen by request code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A failed sign-in is ignored without any message.
        if (requestCode == RC_SIGN_IN){

            // On success the account is handed to Firebase.
            GoogleSignInResult result =  Auth.GoogleSignInApi.getSignInResultFromIntent(data) ;
            if (result.isSuccess()){
                GoogleSignInAccount account = result.getSignInAccount() ;
                firebaseAuthWithGoogle(account);
            }
        }else if (requestCode == 0){
            // Back from the settings opened by the no-connection dialog: the data is checked again.
            cekdata();
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase credential. On success it saves the login
     * session with provider "google", flags the newer login, and registers the player, whose
     * server reply then opens the main menu. A failure is only logged.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());

                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                        } else {
                            // The photo URL may be absent, so null is passed on instead of calling
                            // toString on nothing.
                            String ppurl = acct.getPhotoUrl() == null ? null : acct.getPhotoUrl().toString();
                            dataManager.createLoginSession(acct.getId(), acct.getDisplayName(), acct.getEmail(), ppurl, "google");
                            dataManager.setLoginNewversion(true);
                            regPlayer(acct.getId(), acct.getEmail(), acct.getDisplayName(), ppurl);
                        }
                    }
                });
    }

    /**
     * The result returns through onActivityResult with RC_SIGN_IN.
     */
    private void signIn(){
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent,RC_SIGN_IN);
    }

    /**
     * Fetches the version, categories and questions, then waits three seconds and runs cekdata
     * again. If the responses have not been stored by then, cekdata routes back to the unavailable
     * branch, which tries the download again.
     */
    private void simpanDataTerbaru(){
        Thread getdatabaruthread = new Thread(){
            @Override
            public void run() {
                try {
                    // On success the new version string is stored. If the no-connection dialog
                    // appears on failure, the stored version is unchanged.
                    getVersiTerbaru(new VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {
                            dataManager.storeDataVersion(result);
                        }

                        @Override
                        public void onGagal(Exception e) {
                            String msg = e.getMessage() ;
                            Log.d(TAG, "onGagal: "+msg);
                        }
                    });

                    // A category failure sends the flow back to the unavailable branch only when
                    // no categories are stored at all. Older stored categories are kept and used.
                    getCategories(new VolleyCallback() {
                        @Override
                        public void onSuccess(String result) {

                        }

                        @Override
                        public void onGagal(Exception e) {
                            if (dataManager.getJsonCategories() == null){
                                Message msg = Message.obtain();
                                msg.what = CEK_DATA_ISUNAVAILABLE ;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    getQuestions();
                    // A fixed wait, not a completion signal: cekdata afterward only sees what has
                    // been stored within three seconds.
                    sleep(3000);

                    cekdata();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        getdatabaruthread.start();
    }

    /**
     * Posts the account details as form fields. Only the replies "sukses" or "registered" open the
     * main menu. Any other reply is logged, and network errors are ignored, so the player stays on
     * this screen.
     */
    private void regPlayer(final String userid, final String email , final String displayName, final String ppUrl){
        StringRequest sr = new StringRequest(Request.Method.POST, URL_REG_PLAYER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("sukses") || response.equals("registered")){
                    Log.d("REGISTRASI", "SUKSESS!!!!!!!");
                    launchMainmenu() ;
                }else {
                    Log.d("REGISTRASI", "GAGAL RESPONSE : "+response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String ,String > params = new HashMap<String, String>() ;
                params.put("namapengguna",userid);
                params.put("emailuser",email);
                params.put("userdsisplayname",displayName);
                params.put("userppurl",ppUrl);
                return params;
            }
        };
        // Creates a new request queue for this one request instead of using AppController's shared
        // queue.
        Volley.newRequestQueue(this).add(sr) ;
    }

    /**
     * Pauses half a second on the calling thread, then opens the main menu. Once the tutorial has
     * been opened, this screen is also finished, so Back will not return to it.
     */
    private void launchMainmenu(){
        try {
            Thread.sleep(500) ;
            // If the tutorial has not been opened, this activity stays on the back stack beneath
            // the main menu.
            if (!dataManager.getIsTutorialOppened()){
                Intent tomainmenu = new Intent(this,mainmenu.class);
                startActivity(tomainmenu);
            }else{
                Intent tomainmenu = new Intent(this,mainmenu.class);
                startActivity(tomainmenu);
                finish();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The OK button opens system settings. When the user returns, onActivityResult with code 0
     * runs the data check again. The other button closes the app.
     */
    private void showDialogNoConnection(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create() ;

        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.memerlukankoneksi));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent settingsintent = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(settingsintent,0);
                dialogInterface.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,context.getResources().getString(R.string.btnexitlbl),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // From API 16, finishAffinity closes every activity in this task, not just this
                // screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    finishAffinity();
                }else{
                    finish();
                }
            }
        });
        // The dialog cannot be dismissed by Back or by an outside tap, so the user must pick
        // settings or exit.
        alertDialog.setCancelable(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * A custom dialog from the quiz_dialog layout. The OK text exits the app, and "Abaikan"
     * continues to the main menu with whatever data is stored.
     */
    private void showNoKoneksi(){
        // The download loop may fail again while the dialog is up; it stays the only one.
        if (noConnectionDialog != null && noConnectionDialog.isShowing()) {
            return;
        }
        // Saved in a field so the check above can tell whether it is already showing.
        noConnectionDialog = new Dialog(this) ;
        noConnectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noConnectionDialog.setContentView(R.layout.quiz_dialog);
        TextView tv = noConnectionDialog.findViewById(R.id.dialog_universal_warning_title);
        tv.setText("No Internet Connection!");
        TextView tvok = noConnectionDialog.findViewById(R.id.dialog_universal_warning_ok);
        // Despite the OK label, this button closes the app.
        tvok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN){
                    finishAffinity();
                }else{
                    finish();
                }
            }
        });
        TextView tvcancel = noConnectionDialog.findViewById(R.id.quizdialogButtonClose);
        tvcancel.setText("Abaikan");
        // Sends CEK_DATA_ISUPDATE, so the main menu opens even without a connection.
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msgLoadDone = Message.obtain();
                msgLoadDone.what = CEK_DATA_ISUPDATE ;
                handler.sendMessage(msgLoadDone);
                noConnectionDialog.dismiss();
            }
        });

        TextView tvwrn = noConnectionDialog.findViewById(R.id.dialog_universal_warning_text);
        tvwrn.setText(getApplicationContext().getResources().getString(R.string.noinetconnectionmsg));
        noConnectionDialog.setCancelable(false);
        if (!noConnectionDialog.isShowing()) {
            noConnectionDialog.show();
        }
    }

    /**
     * Offers to replace stored data with the server's newer version. Update calls removeAppData
     * and then runs the check again from cekdata. The No button keeps the current data and
     * continues to the main menu.
     */
    private void showDialogUpdateAvailable(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create() ;

        alertDialog.setTitle(getApplicationContext().getResources().getString(R.string.askforupdatetitle));
        alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.askforupdatemsg));
        // What cekdata finds after removeAppData decides the next step: if the data is gone, it
        // goes to the fresh-download branch.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"Update",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dataManager.removeAppData();
                cekdata();
                dialogInterface.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,getApplicationContext().getResources().getString(R.string.btnNoLbl),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                Message msgLoadDone = Message.obtain();
                msgLoadDone.what = CEK_DATA_ISUPDATE ;
                handler.sendMessage(msgLoadDone);
            }
        });
        alertDialog.setCancelable(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Blocks progress when remote config reports the version unsupported. The one button opens the
     * store page for appid, and no button leads to the main menu.
     */
    private void showDialogPaksaUpdate(final String appid){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create() ;

        alertDialog.setTitle("Great News!");
        alertDialog.setMessage(getApplicationContext().getResources().getString(R.string.forceupdatemsg));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // The market scheme needs a store app. If none can handle it,
                    // ActivityNotFoundException triggers the web page fallback below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appid)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appid)));
                }

            }
        });

        // Not cancellable, so Back cannot get past the forced update.
        alertDialog.setCancelable(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }
}
