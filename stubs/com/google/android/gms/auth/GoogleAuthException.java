// Stand-in for play-services-auth-base 17 (com.google.android.gms.auth): the exceptions
// google-api-client-android's GoogleAccountCredential names. See GoogleAuthUtil.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
