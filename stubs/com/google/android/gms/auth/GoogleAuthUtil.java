// Stand-in for play-services-auth-base 17 (com.google.android.gms.auth), which
// google-api-client-android's GoogleAccountCredential calls for its OAuth token; written for this
// project from those calls. No Google account service is behind it: see GoogleSignIn.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** A bearer token of the local account for the scope, as the local Drive server takes it. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return "local." + accountName;
    }

    /** The credential drops a token the server refused; local tokens need no clearing. */
    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
    }
}
