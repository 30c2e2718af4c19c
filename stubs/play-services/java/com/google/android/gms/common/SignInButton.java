// Stand-in for the (unavailable) Google Play services class SignInButton, for running the app
// under Robolectric. A plain FrameLayout showing the word "Sign in", so a layout can inflate
// <com.google.android.gms.common.SignInButton> and the player can see and tap it; clicks go to its
// View.OnClickListener.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setText("Sign in");
        label.setPadding(32, 16, 32, 16);
        addView(label);
    }
}
