package com.melsavo.wenote.password;

import androidx.annotation.NonNull;

public final class PasswordListenerRegistry {
    /**
     * The listener is neither stored nor called, so callers gain nothing from it.
     */
    public static void attachListener(@NonNull PasswordResultListener listener) {
        // Intentionally does nothing.
    }

    /**
     * Called by a listener whose password dialog was dismissed without success. Like
     * attachListener, the listener is neither stored nor called.
     */
    public static void notifyDismissed(@NonNull PasswordResultListener listener) {
        // Intentionally does nothing.
    }
}
