package com.melsavo.wenote.sync;

import androidx.lifecycle.J;
import androidx.lifecycle.w;

import com.melsavo.wenote.SingleLiveEvent;

/**
 * Holds the sync state as separate observables: progress in a w, and status, sign-in, account and
 * enabled values in SingleLiveEvent fields.
 */
public class SyncViewModel extends J {
    private final w<Boolean> syncInProgress;
    private final SingleLiveEvent<String> statusMessage;
    private final SingleLiveEvent<Boolean> signInRequired;
    private final SingleLiveEvent<b.d.b.a.b.b.a.b.a.d_2> account;
    private final SingleLiveEvent<Boolean> syncEnabled;

    /**
     * Takes no arguments, so SyncWorker can create a fresh instance for each background sync.
     */
    public SyncViewModel() {
        syncInProgress = new w<>();
        statusMessage = new SingleLiveEvent<>();
        signInRequired = new SingleLiveEvent<>();
        account = new SingleLiveEvent<>();
        syncEnabled = new SingleLiveEvent<>();
    }

    public w<Boolean> getSyncInProgress() {
        return syncInProgress;
    }

    public SingleLiveEvent<String> getStatusMessage() {
        return statusMessage;
    }

    public SingleLiveEvent<Boolean> getSignInRequired() {
        return signInRequired;
    }

    public SingleLiveEvent<Boolean> getSyncEnabled() {
        return syncEnabled;
    }

    public SingleLiveEvent<b.d.b.a.b.b.a.b.a.d_2> getAccount() {
        return account;
    }
}
