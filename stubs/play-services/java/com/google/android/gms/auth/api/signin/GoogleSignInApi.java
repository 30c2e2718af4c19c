// Stand-in for the (unavailable) Google Play services GoogleSignInApi, for running the app under
// Robolectric. The app reaches it as Auth.GoogleSignInApi. getSignInIntent gives an Intent with
// action ACTION_SIGN_IN that no installed activity answers; whoever plays the account picker (a
// test) hands the app a result Intent made with createSignInResultIntent, which
// getSignInResultFromIntent reads back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    private static final String EXTRA_ID = "com.google.android.gms.auth.EXTRA_ID";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.EXTRA_ID_TOKEN";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.EXTRA_EMAIL";
    private static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.EXTRA_DISPLAY_NAME";
    private static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.EXTRA_PHOTO_URL";

    /** Use Auth.GoogleSignInApi instead. */
    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Reads the account that createSignInResultIntent put in the Intent. Succeeds when the Intent
     * holds an account id; a null Intent or one without an account gives a result that is not
     * isSuccess().
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return new GoogleSignInResult(null);
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return new GoogleSignInResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl)));
    }

    /**
     * The result Intent of the account picker when the user chose this account, for the
     * requestCode the app started getSignInIntent with. id must not be null; the others may be.
     */
    public static Intent createSignInResultIntent(String id, String idToken, String email,
                                                  String displayName, String photoUrl) {
        if (id == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_ID_TOKEN, idToken)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_PHOTO_URL, photoUrl);
    }
}
