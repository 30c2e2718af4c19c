// Stand-in for the (unavailable) Google Play services class AdView, for running the app under
// Robolectric. A plain empty FrameLayout, so a layout can inflate <com.google.android.gms.ads.AdView>;
// it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing: there is no ad server. */
    public void loadAd(AdRequest request) {
    }
}
