// Stand-in for Google Sign-In of play-services-auth 17 (com.google.android.gms.auth.api.signin),
// written for this project from the way its code calls it: see GoogleSignIn.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The sign-in screen: it signs in the local account at once, where GoogleSignIn looks for it, and
 * returns RESULT_OK.
 */
public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
                .edit().putString("email", "user@localhost").commit();
        setResult(RESULT_OK);
        finish();
    }
}
