// Stand-in for Google Sign-In of play-services-auth 17 (com.google.android.gms.auth.api.signin),
// written for this project from the way its code calls it: see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The account the Drive credential asks a token for (GoogleAuthUtil.getToken). */
    public Account getAccount() {
        return new Account(email, "com.google");
    }

    public String getDisplayName() {
        return email;
    }
}
