package com.melsavo.wenote.preference;

/**
 * The dialog's target fragment implements this to receive the confirmed log out.
 */
public interface LogOutListener {
    void logOut();
}
