// Stand-in for the (unavailable) Google Play services class SignInButton, for running the app
// under Robolectric. A plain empty FrameLayout, so a layout can inflate
// <com.google.android.gms.common.SignInButton>; clicks go to its View.OnClickListener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
