// Stand-in for Google Sign-In of play-services-auth 17 (com.google.android.gms.auth.api.signin),
// written for this project from the way its code calls it. There is no Google account service
// behind it: SignInHubActivity signs in one local account, kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in account, kept by the stand-in as the e-mail address of the local account. */
public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    static SharedPreferences storage(Context context) {
        return context.getApplicationContext().getSharedPreferences(
                "com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /** The account signed in by SignInHubActivity and not signed out since; null if none. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = storage(context).getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext());
    }
}
