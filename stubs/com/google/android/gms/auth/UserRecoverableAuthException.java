// Stand-in for play-services-auth-base 17 (com.google.android.gms.auth): the exceptions
// google-api-client-android's GoogleAccountCredential names. See GoogleAuthUtil.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen that lets the user grant what is missing. */
    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
