/*
 * Keeps the app's persistent state in one private SharedPreferences file: the login session, coins
 * and shop item counts, item timers, ad settings, unlock progress and downloaded JSON game data.
 * Every write goes through the single editor made in the constructor and is committed at once.
 * Game data reads fall back in layers: full stored game data first, then separately stored arrays,
 * then the bundled default.json read by loadJSONFromAsset. Category lists are turned into kategori
 * objects, each given a color from the static colors array by its position. The static fields hold
 * prices and timer lengths that other code reads directly.
 */
package me.pellatia.studio.tebak.lagu;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.pellatia.studio.tebak.lagu.kelas.kategori;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    /**
     * Preference keys. Changing any string value leaves data already saved under the old key
     * unreachable on installed devices.
     */
    public static final String KEY_USER_ADHOUSE = "adhouse";
    public static final String KEY_ADHOUSE_ID = "adhouseid";
    public static final String KEY_ADHOUSE_APPID = "adhouseappid";
    public static final String KEY_ADHOUSE_IMGURL = "adhousebannerurl";
    public static final String KEY_ADHOUSE_REWARDED = "adhouseRewarded";
    public static final String KEY_ADSID_ISDOWNLOADED = "isAdsIdDownloaded";
    public static final String KEY_APP_ID = "admob_app_id";
    public static final String KEY_ADS_BANNER = "admobbanner";
    public static final String KEY_ADS_INTERSTITIAL = "admobinterstitial";
    public static final String KEY_ADS_NATIVE = "admobnative";
    public static final String KEY_ADS_REWARDED = "admobrewarded";
    public static final String KEY_LOGIN_ASGUEST = "loginasguest";
    public static final String KEY_COUNT_MAINMENU = "countmainmenu";
    public static final String KEY_MODULUS_ADS = "modulusads";
    public static final String KEY_MORETIMER_COUNT = "moretimercount";
    public static final String KEY_COINDOUBLER_COUNT = "coindoublercount";
    public static final String KEY_STARTTIMER_MORETIMER = "startmoretimer";
    public static final String KEY_STARTTIMER_DOUBLECOIN = "startdoublecoin";
    public static final String KEY_CURRENT_SCORE = "currentscore";
    public static final String KEY_USER_DISPLAYNAME = "userdsisplayname";
    public static final String KEY_USER_LOGINWITH = "fborgoogle";
    public static final String KEY_USER_EMAIL = "emailuser";
    public static final String KEY_USER_PP_URL = "userppurl";
    public static final String KEY_USER_NAME = "namapengguna";
    public static final String KEY_USER_NOGPLAY = "usernogplay";
    public static final String KEY_USER_CATUNLOCK = "usercatunlockstate";
    public static final String KEY_SCORE_TIMER = "scoretimer";
    public static final String KEY_PREVIOUS_NEW = "prevnews";
    public static final String KEY_NEWS_COUNTER = "newscounter";
    public static final String KEY_TOURNEY_PRICE = "hargatourney";
    public static final String KEY_NEWS_ONLINE_COUNT = "newsOnlineCount";
    public static final String KEY_READED_NEWS = "newsreaded";
    public static final String KEY_ISLOGGEDIN = "isloggedin";
    public static final String KEY_UNSUBMITTEDSCORE = "unsubmittedscore";
    public static final String KEY_CATDOWNLOADED_LIST = "catdownloadedlist";
    public static final String KEY_TOTAL_SCORETIMER = "totalscoretimer";
    public static final String KEY_SUBMIT_ANSWERED = "answered";
    public static final String KEY_SUBMIT_SCORE = "score";
    public static final String KEY_GAMEOVER_COUNTER = "gameovercounter";
    public static final String KEY_CEK_DATAMP3 = "datamp3";
    public static final String KEY_NEVER_RATE = "neverrate";
    public static final String KEY_JARRAY_USERCAT = "jarrayusercat";
    public static final String KEY_JSON_GAMEDATA = "jsongamedata";
    public static final String KEY_JSON_CATEGORY = "jarraycat";
    public static final String KEY_JSON_QUESTION = "jquestion";
    public static final String KEY_VERSION = "dataver";
    public static final String ADREWARD_TIME = "adrewardtimequiz";
    public static final String KEY_VERSION_SUPPORTED = "version_supported";
    /**
     * Name of the preference file the constructor opens in private mode.
     */
    public static final String PREF_NAME = "tebaklagupref";
    public static final String KEY_ISTUTORIAL_OPENNED = "istutorialoppened";
    public static final String KEY_USER_LOGINNEWVERSION = "loginnewversion";

    //  ITEM SHOP YAA
    public static int[] itemShopPrice = {200, 100};
    /**
     * Parallel to itemShopPrice by index, so index 0 costs 200 and index 1 costs 100.
     */
    public static String[] itemShopNames = {"Double Coin 1x", "Extra 30s 1x"};

    /**
     * Indexed by a category's position in getCategorylist and getUserCategoryList, so those lists
     * may hold at most three categories.
     */
    public static int[] colors = {R.color.cat_indo, R.color.cat_western, R.color.cat_indo};
    public static String uploadUrl = "http://www.server.example/telapop/upload/";
    public static String url = "http://www.telapop.example/admin/";
    public static int hargaFifty2 = 50;

    public static int hargaSkip = 50;
    public static int hargaTimer = 50;
    public static int hargacat = 10;
    public static int playTimer = 151;
    public static int hargaTorn = 20;
    public static int showAd = 1;
    public static int showRate = 5;
    /**
     * A length in seconds. Both start-time getters add one and multiply by 1000 to build their
     * default start time.
     */
    public static int moretimerlong = 120;
    public static int doublercoinlong = 120;
    public static List<kategori> categorylist;
    /**
     * One editor is shared by all methods. A put that has not been committed is written by the
     * next commit from any method.
     */
    SharedPreferences prefs ;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    Context context;

    /**
     * The context is kept for opening the asset file and showing toasts; the editor is created
     * once here.
     */
    public DataManager(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(PREF_NAME, mode);
        editor = prefs.edit();
    }

    /**
     * All six session fields go out in one commit, and the logged-in flag is always set to true.
     */
    public void createLoginSession(String nama, String displayN, String email, String ppurl, String loginwith){
        editor.putString(KEY_USER_NAME, nama);
        editor.putString(KEY_USER_EMAIL, email);
        editor.putString(KEY_USER_PP_URL, ppurl);
        editor.putString(KEY_USER_DISPLAYNAME, displayN);
        editor.putBoolean(KEY_ISLOGGEDIN, true);
        editor.putString(KEY_USER_LOGINWITH, loginwith);
        editor.commit();
    }

    /**
     * setAdHouseViewed writes this value as a string.
     */
    public String getAdhouseRewarded() {
        return prefs.getString(KEY_ADHOUSE_REWARDED, "1");//Default 1(Show)
    }

    /**
     * Returns 50 until setAdrewardTime has stored a value.
     */
    public int getAdrewardTime() {
        return prefs.getInt(ADREWARD_TIME, 50);
    }

    /**
     * With no stored set, the result holds only "1", so category id 1 counts as downloaded by
     * default. A stored set comes back in no fixed order, because storeDownloadedList saves it as
     * a HashSet.
     */
    public ArrayList<String> getCatDownloadedList() {
        Set<String> tempset = prefs.getStringSet(KEY_CATDOWNLOADED_LIST, null);
        ArrayList<String> temparray;
        if (tempset != null) {
            temparray = new ArrayList<>(tempset);
        } else {
            temparray = new ArrayList<>();
            temparray.add("1");
        }
        return temparray;
    }

    /**
     * Ids come in the order of getJsonCategories. On a parse error, the ids read before the
     * failure are kept and a long toast shows the message.
     */
    public List<String> getCatIdList() {
        List<String> idlist = new ArrayList<>();

        try {
            JSONArray catarray = getJsonCategories();
            for (int i = 0; i < catarray.length(); i++) {
                JSONObject catObj = (JSONObject) catarray.get(i);
                idlist.add(catObj.getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error CekFileMp3: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return idlist;
    }

    /**
     * Always parses default.json and ignores any category array stored by storeDataCategories. A
     * JSONException stops the loop, and the categories built before it are still returned.
     */
    public List<kategori> getCategorylist() {
        List<kategori> tempCat = new ArrayList<>();

        try {
            JSONObject jobject = new JSONObject(loadJSONFromAsset());
            JSONArray jarray = jobject.getJSONArray("category");
            Log.d(AppController.TAG, "getCategorylist: " + jarray.length());

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = (JSONObject) jarray.get(i);
                String id = jo.getString("id");
                String cat_name = jo.getString("category_name");
                String cat_image = jo.getString("category_image");
                int harga = jo.getInt("price");
                // The value is discarded, but a missing total_level still throws and ends the
                // loop.
                jo.getInt("total_level");
                String cat_zipname = jo.getString("zip_name");
                long cat_zipsize = jo.getLong("zip_size");
                // For example, a price of 0 gives isfree 1 and a price of 10 gives isfree 0.
                int isfree = harga == 0 ? 1 : 0;
                kategori additem = new kategori(id, cat_name, cat_image, colors[i], harga, isfree, cat_zipname, cat_zipsize);

                tempCat.add(additem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tempCat;
    }

    public int getCurrentScore() {
        return prefs.getInt(KEY_CURRENT_SCORE, 0);
    }

    public int getCurrentScoreTimer() {
        return prefs.getInt(KEY_SCORE_TIMER, 0);
    }

    public boolean getDataIsMp3Avail() {
        return prefs.getBoolean(KEY_CEK_DATAMP3, false);
    }

    /**
     * Prefers the version from downloaded game data, then the one saved by storeDataVersion, and
     * falls back to default.json only when both give null.
     */
    public String getDataVersion() {
        String dataver = getVersionFromJO();
        if (dataver == null) {
            dataver = prefs.getString(KEY_VERSION, null);
        }
        if (dataver == null) {
            Log.d(AppController.TAG, "getDataVersion: masuk null");
            try {
                JSONObject jobject = new JSONObject(loadJSONFromAsset());
                JSONArray jarray = jobject.getJSONArray("version");
                // Every pass overwrites dataver, so the last entry wins. With versions "1.0" then
                // "1.1", the result is "1.1".
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jo = (JSONObject) jarray.get(i);
                    dataver = jo.getString("version_name");
                }

                // Returns null when the asset's version array is empty.
                return dataver;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataver;
    }

    //ITEM SHOP
    public int getDoublerCoin() {
        // setDoublerCoin adds to this count instead of replacing it.
        return prefs.getInt(KEY_COINDOUBLER_COUNT, 0);
    }

    public  int getGameOverCounter() {
        return prefs.getInt(KEY_GAMEOVER_COUNTER, 0);
    }

    /**
     * Values use the same strings as keys. Id and app id are null when never stored, and the image
     * URL falls back to a fixed default.
     */
    public HashMap<String, String> getHouseAdData() {
        HashMap<String, String> adData = new HashMap<>();

        adData.put(KEY_ADHOUSE_ID, prefs.getString(KEY_ADHOUSE_ID, null));
        adData.put(KEY_ADHOUSE_APPID, prefs.getString(KEY_ADHOUSE_APPID, null));
        adData.put(KEY_ADHOUSE_IMGURL, prefs.getString(KEY_ADHOUSE_IMGURL, "http://www.telapop.example/admin/uploads/test.jpg"));

        return adData;
    }

    public Boolean getIsTutorialOppened() {
        return prefs.getBoolean(KEY_ISTUTORIAL_OPENNED, false);
    }

    /**
     * A stored progress array wins. Otherwise a default array is built from getJsonCategories and
     * returned without being saved. If the stored string fails to parse, the result is null.
     */
    public JSONArray getJarrayUserCat() {
        JSONArray result = null;
        String tempJarrayUserCat = prefs.getString(KEY_JARRAY_USERCAT, null);
        if (tempJarrayUserCat != null) {
            try {
                result = new JSONArray(tempJarrayUserCat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONArray jArray = getJsonCategories();
            JSONObject d;
            result = new JSONArray();
            for (int i = 0; i < jArray.length(); i++) {
                d = new JSONObject();
                try {
                    JSONObject jobject = (JSONObject) jArray.get(i);
                    d.put("id", jobject.getString("id"));
                    // Category "1" and free categories start at level "1", and the rest start at
                    // "0". For example, id "3" with price 10 gets "0", and id "2" with price 0
                    // gets "1".
                    if (jobject.getString("id").equals("1") || jobject.getInt("price") == 0) {
                        d.put("current_level", "1");
                    } else {
                        d.put("current_level", "0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs outside the try, so an entry whose fields failed to parse is still
                // added, possibly empty or holding only its id.
                result.put(d);
            }
        }
        return result;
    }

    /**
     * Null both when nothing is stored and when the stored text fails to parse.
     */
    public JSONArray getJsonAdHouse() {
        JSONArray jArray = null;
        String tempJadhouse = prefs.getString(KEY_USER_ADHOUSE, null);
        if (tempJadhouse != null) {
            try {
                jArray = new JSONArray(tempJadhouse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(AppController.TAG, "getJsonAdHouse: Null");
        }
        return jArray;
    }

    /**
     * Null if the stored string or the asset fails to parse.
     */
    public JSONArray getJsonCategories() {
        JSONArray jArray = null;
        String tempJcat = prefs.getString(KEY_JSON_CATEGORY, null); //read string from local prefrences
        //checking if local preferences is null
        try {
            if (tempJcat != null) {
                jArray = new JSONArray(tempJcat); // returning temp variable if not null
            } else {
                JSONObject jobject = new JSONObject(loadJSONFromAsset());
                jArray = jobject.getJSONArray("category");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Questions come from the full game data under KEY_JSON_GAMEDATA, then from the array saved by
     * storeDataQuestion, and last from default.json.
     */
    public JSONArray getJsonQuestion() {
        JSONArray jArray = null;
        String jsongamedata = prefs.getString(KEY_JSON_GAMEDATA, null);
        String tempJ = prefs.getString(KEY_JSON_QUESTION, null); //read string from local prefrences
        //checking if local preferences is null
        try {
            // When game data exists but has no "questions" array, the JSONException leaves the
            // result null. The stored array and the asset are then not tried.
            if (jsongamedata != null) {
                JSONObject jo = new JSONObject(jsongamedata);
                jArray = jo.getJSONArray("questions");
            } else if (tempJ != null) {
                jArray = new JSONArray(tempJ);
            } else {
                JSONObject jobject = new JSONObject(loadJSONFromAsset());
                jArray = jobject.getJSONArray("questions");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jArray;
    }

    public boolean getLoginNewVersion() {
        return prefs.getBoolean(KEY_USER_LOGINNEWVERSION, false);
    }

    public int getMainMenuCount() {
        return prefs.getInt(KEY_COUNT_MAINMENU, 0);
    }

    public int getModulusAds() {
        // Returns 2 until setModulusAds has stored a value.
        return prefs.getInt(KEY_MODULUS_ADS, 2);
    }

    public int getMoreTimer() {
        return prefs.getInt(KEY_MORETIMER_COUNT, 0);
    }

    public long getNewsCount() {
        return prefs.getLong(KEY_NEWS_COUNTER, 0);
    }

    public int getNewsOnlineCount() {
        // Without a stored online count, this falls back to the local news counter, cast from long
        // to int.
        return prefs.getInt(KEY_NEWS_ONLINE_COUNT, (int) getNewsCount());
    }

    public String getPreviousNewsKey() {
        return prefs.getString(KEY_PREVIOUS_NEW, "0");
    }

    public long getStartTimeDoubleCoin() {
        // (120 + 1) * 1000 = 121000 ms before now. With nothing stored, the 120-second double-coin
        // period already counts as elapsed.
        long moredouble = (moretimerlong + 1) * 1000;
        return prefs.getLong(KEY_STARTTIMER_DOUBLECOIN, System.currentTimeMillis() - moredouble);
    }

    public long getStartTimerMoreTimer() {
        // Uses the same expired-by-default offset and wall clock as the double-coin timer, so
        // saveStartTimerMoreTimer must be given System.currentTimeMillis as well; unlike
        // SystemClock.elapsedRealtime, that clock does not restart at boot.
        long moretimer = (moretimerlong + 1) * 1000;
        return prefs.getLong(KEY_STARTTIMER_MORETIMER, System.currentTimeMillis() - moretimer);
    }

    public int getTotalScoreTimer() {
        return prefs.getInt(KEY_TOTAL_SCORETIMER, 0);
    }

    public int getTourneyPrice() {
        // Returns 50 until setTourneyPrice has stored a value.
        return prefs.getInt(KEY_TOURNEY_PRICE, 50);
    }

    public int getUnsubmittedScore() {
        return prefs.getInt(KEY_UNSUBMITTEDSCORE, 0);
    }

    /**
     * On the first call, the unlock state is seeded from default.json through getCategorylist and
     * saveUserCatUnlockState, then read back. The keys catId, catName, catImg, catPrice, zipName
     * and zipSize must match kategori's field names, because Gson writes them from those fields.
     */
    public List<kategori> getUserCategoryList() {
        List<kategori> tempCat = new ArrayList<>();

        String tempUserCat = prefs.getString(KEY_USER_CATUNLOCK, null);

        if (tempUserCat == null) {
            saveUserCatUnlockState(getCategorylist());
            tempUserCat = prefs.getString(KEY_USER_CATUNLOCK, null);
            // getCategorylist parses the asset a second time here, and only for the log message.
            Log.d(AppController.TAG, "getUserCategoryList: 2" + getCategorylist().size());
        }

        try {
            JSONArray jarray = new JSONArray(tempUserCat);
            Log.d(AppController.TAG, "getUserCategoryList: " + jarray.toString());
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jo = (JSONObject) jarray.get(i);
                String id = jo.getString("catId");
                String cat_name = jo.getString("catName");
                String cat_image = jo.getString("catImg");
                int harga = jo.getInt("catPrice");
                String cat_zipname = jo.getString("zipName");
                long cat_zipsize = jo.getLong("zipSize");
                int isfree = harga == 0 ? 1 : 0;

                kategori additem = new kategori(id, cat_name, cat_image, colors[i], harga, isfree, cat_zipname, cat_zipsize);

                tempCat.add(additem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(AppController.TAG, "getUserCategoryList: return " + tempCat.size());
        return tempCat;
    }

    /**
     * The display name defaults to "GUEST". The logged-in flag is stored as the string "true" or
     * "false", because map values are strings.
     */
    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<>();

        user.put(KEY_USER_NAME, prefs.getString(KEY_USER_NAME, null)); //Key_user Name
        user.put(KEY_USER_EMAIL, prefs.getString(KEY_USER_EMAIL, null)); //Key_user Email
        user.put(KEY_USER_PP_URL, prefs.getString(KEY_USER_PP_URL, null)); //Key_User_PP url
        user.put(KEY_USER_DISPLAYNAME, prefs.getString(KEY_USER_DISPLAYNAME, "GUEST")); //Key_User_display name
        user.put(KEY_ISLOGGEDIN, String.valueOf(prefs.getBoolean(KEY_ISLOGGEDIN, false))); //Key isloggedIn
        user.put(KEY_USER_LOGINWITH, prefs.getString(KEY_USER_LOGINWITH, null)); //Key login with

        return user;
    }

    /**
     * Returns the last version_name in the stored game data's "version" array. It gives null when
     * no game data is stored, when the array is empty, or when parsing fails.
     */
    public String getVersionFromJO() {
        String dataver = null;
        String jsongamedata = prefs.getString(KEY_JSON_GAMEDATA, null);
        if (jsongamedata != null) {
            try {
                JSONObject jo = new JSONObject(jsongamedata);
                JSONArray jarray = jo.getJSONArray("version");

                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jObject = (JSONObject) jarray.get(i);
                    dataver = jObject.getString("version_name");
                }
                return dataver;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataver;
    }

    public boolean isLoginAsGuest() {
        return prefs.getBoolean(KEY_LOGIN_ASGUEST, false);
    }

    /**
     * Uses the context passed in, not the stored one. Returns true only when an active network
     * exists and reports that it is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public boolean isNeverRate() {
        return prefs.getBoolean(KEY_NEVER_RATE, false);
    }

    public boolean isUserGplayActive() {
        // Returns true until setUserGplayActive has stored a value.
        return prefs.getBoolean(KEY_USER_NOGPLAY, true);
    }

    /**
     * Reads default.json with one read into a buffer sized by available(), so the whole asset is
     * expected to arrive in that read. Returns null on an IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("default.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Overwrites the session with guest values instead of clearing it, so getUserDetail returns
     * those values afterwards. KEY_LOGIN_ASGUEST is left unchanged.
     */
    public void logOutUser(){

        editor.putString(KEY_USER_NAME, "GUEST");
        editor.putString(KEY_USER_EMAIL, "guest@guest.com");
        editor.putString(KEY_USER_PP_URL, "http://telapop.example/admin/upload/guest.png");
        editor.putString(KEY_USER_DISPLAYNAME, "GUEST");
        editor.putBoolean(KEY_ISLOGGEDIN, false);
        // SharedPreferences treats putting null as removing the key, so getUserDetail then reads
        // null for the login method.
        editor.putString(KEY_USER_LOGINWITH, null);
        editor.commit();
    }

    public void loginAsGuest() {
        editor.putBoolean(KEY_LOGIN_ASGUEST, true).commit();
        // This makes a second commit, which marks the guest session as logged in, after the guest
        // flag is already saved.
        createLoginSession("GUEST", "GUEST", "GUEST@GUEST.COM", "http://telapop.example/admin/upload/guest.png", "guess");
    }

    /**
     * KEY_JSON_GAMEDATA is not removed. getDataVersion and getJsonQuestion keep preferring stored
     * game data over the asset.
     */
    public void removeAppData() {
        editor.remove(KEY_VERSION).commit();
        editor.remove(KEY_JSON_CATEGORY).commit();
        editor.remove(KEY_JSON_QUESTION).commit();
    }

    /**
     * Expects a System.currentTimeMillis value, to match the default built in
     * getStartTimeDoubleCoin.
     */
    public void saveStartTimerDoubleCOin(long startValue) {
        editor.putLong(KEY_STARTTIMER_DOUBLECOIN, startValue);
        editor.commit();
    }

    public void saveStartTimerMoreTimer(long startValue) {
        editor.putLong(KEY_STARTTIMER_MORETIMER, startValue);
        editor.commit();
    }

    public void saveUnsubmittedScore(int score) {
        editor.putInt(KEY_UNSUBMITTEDSCORE, score);
        editor.commit();
    }

    /**
     * The type token makes Gson serialise the list as ArrayList<kategori>. kategori's field names
     * become the JSON keys that getUserCategoryList reads back.
     */
    public void saveUserCatUnlockState(List<kategori> list) {
        Gson gson = new Gson();

        Type type = new TypeToken<ArrayList<kategori>>() {
        }.getType();
        String json = gson.toJson(list, type);
        editor.putString(KEY_USER_CATUNLOCK, json);
        editor.commit();
    }

    public void setAdHouseViewed(String status) {
        editor.putString(KEY_ADHOUSE_REWARDED, status);
        editor.commit();
    }

    public void setAdrewardTime(int newTimer) {
        editor.putInt(ADREWARD_TIME, newTimer);
        editor.commit();
    }

    /**
     * Replaces the stored score rather than adding to it.
     */
    public void setCurrentScore(int uangku) {
        editor.putInt(KEY_CURRENT_SCORE, uangku);
        editor.commit();
    }

    //ITEM SHOP
    public void setDoublerCoin(int amount) {
        // Adds to the current count, so a negative amount uses items up. A count of 2 with amount
        // -1 stores 1.
        int newamount = getDoublerCoin() + amount;
        editor.putInt(KEY_COINDOUBLER_COUNT, newamount);
        editor.commit();
    }

    public void setGameOverCounter(int newvalue) {
        editor.putInt(KEY_GAMEOVER_COUNTER, newvalue);
        editor.commit();
    }

    public void setIsTutorialOpenned(Boolean status) {
        editor.putBoolean(KEY_ISTUTORIAL_OPENNED, status);
        editor.commit();
    }

    /**
     * Replaces the total under KEY_TOTAL_SCORETIMER, which getTotalScoreTimer reads.
     */
    public void setLocalCoin(int coinToSet) {
        int coin = coinToSet;
        editor.putInt(KEY_TOTAL_SCORETIMER, coin);
        editor.commit();
    }

    public void setLoginNewversion(Boolean setNew) {
        editor.putBoolean(KEY_USER_LOGINNEWVERSION, setNew);
        editor.commit();
    }

    public void setMainMenuCount(int value) {
        editor.putInt(KEY_COUNT_MAINMENU, value);
        editor.commit();
    }

    public void setModulusAds(int newModulus) {
        editor.putInt(KEY_MODULUS_ADS, newModulus);
        editor.commit();
    }

    public void setMoreTimer(int amount) {
        // Adds to the current count in the same way as setDoublerCoin. A count of 0 with amount 3
        // stores 3.
        int newamount = getMoreTimer() + amount;
        editor.putInt(KEY_MORETIMER_COUNT, newamount);
        editor.commit();
    }

    public void setNewsOnlineCount(int count) {
        editor.putInt(KEY_NEWS_ONLINE_COUNT, count);
        editor.commit();
    }

    public void setTotalScoreTimer(int coinToSet) {
        // Adds to the stored total. A stored 300 plus 50 becomes 350 and is written through
        // setLocalCoin.
        int cointoset = prefs.getInt(KEY_TOTAL_SCORETIMER, 0) + coinToSet;
        setLocalCoin(cointoset);
    }

    public void setTourneyPrice(int harga) {
        editor.putInt(KEY_TOURNEY_PRICE, harga);
        editor.commit();
    }

    public void setUserGplayActive(boolean active) {
        editor.putBoolean(KEY_USER_NOGPLAY, active);
        editor.commit();
    }

    public void setneverRate(Boolean neverRate) {
        editor.putBoolean(KEY_NEVER_RATE, neverRate);
        editor.commit();
    }

    public void storeCurrentScoreTimer(int newScore) {
        editor.putInt(KEY_SCORE_TIMER, newScore);
        editor.commit();
    }

    public void storeDataAdHouse(JSONArray jArray) {
        editor.putString(KEY_USER_ADHOUSE, jArray.toString());
        editor.commit();
    }

    public void storeDataCategories(JSONArray jArray) {
        editor.putString(KEY_JSON_CATEGORY, jArray.toString());
        editor.commit();
    }

    public void storeDataIsmp3avail(Boolean ismp3avail) {
        editor.putBoolean(KEY_CEK_DATAMP3, ismp3avail);
        editor.commit();
    }

    public void storeDataJarrrayuserCat(JSONArray jArray) {
        /***
         * Data Format:     (example)
         *
         * "id": "1",
         * "current_level": "0",
         */
        editor.putString(KEY_JARRAY_USERCAT, jArray.toString());
        // getJarrayUserCat returns this array in preference to building defaults.
        editor.commit();
    }

    public void storeDataQuestion(JSONArray jArray) {
        editor.putString(KEY_JSON_QUESTION, jArray.toString());
        editor.commit();
    }

    public void storeDataVersion(String versi) {
        editor.putString(KEY_VERSION, versi);
        editor.commit();
    }

    public void storeDownloadedList(ArrayList<String> strings) {
        Set<String> tempset = new HashSet<>();
        // The HashSet drops duplicate ids and their order.
        tempset.addAll(strings);
        editor.putStringSet(KEY_CATDOWNLOADED_LIST, tempset);
        editor.commit();
    }

    public void storeHouseAdData(String adId, String appId, String imgUrl) {
        editor.putString(KEY_ADHOUSE_ID, adId);
        editor.putString(KEY_ADHOUSE_APPID, appId);
        editor.putString(KEY_ADHOUSE_IMGURL, imgUrl);
        editor.commit();
    }

    /**
     * The whole response is kept. getVersionFromJO and getJsonQuestion read its "version" and
     * "questions" arrays in preference to the other sources.
     */
    public void storeJsonGameData(JSONObject response) {
        editor.putString(KEY_JSON_GAMEDATA, response.toString());
        editor.commit();
    }

    public void storeNewsCount(long newCount) {
        // Kept as a long. getNewsOnlineCount falls back to it when no online count is stored.
        editor.putLong(KEY_NEWS_COUNTER, newCount);
        editor.commit();
    }

    public void storePreviousNewsKey(String newKeyBeforeUpdate) {
        editor.putString(KEY_PREVIOUS_NEW, newKeyBeforeUpdate);
        editor.commit();
    }
}
