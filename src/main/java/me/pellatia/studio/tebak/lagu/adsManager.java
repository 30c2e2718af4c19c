/*
 * Keeps one interstitial ad in a static field: each adsManager constructed replaces it with a new
 * ad and starts loading it, and getAd hands it out only once loaded, returning null before then.
 */
package me.pellatia.studio.tebak.lagu;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class adsManager {

    private Activity activity;

    /**
     * Static, so the most recently created ad serves every caller of getAd.
     */
    private static InterstitialAd interstitialAd;

    private String AD_UNIT_ID;

    //konstruktor
    public adsManager(Activity activity, String adId) {
        this.activity = activity;
        AD_UNIT_ID = adId;
        createAd();
    }

    public static InterstitialAd getAd() {
        if(interstitialAd != null && interstitialAd.isLoaded()){
            Log.d("Interstitial", "getAd: masuk");
            return interstitialAd;
        } else {
            return null;
        }
    }

    public void createAd() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        Log.d("adsmanager", "createAd: ");
    }

}
