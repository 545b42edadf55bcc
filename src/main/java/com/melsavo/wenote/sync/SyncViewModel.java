package com.melsavo.wenote.sync;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.melsavo.wenote.SingleLiveEvent;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

/**
 * Holds the sync state as separate observables: progress in a MutableLiveData, and status, sign-in, account and
 * enabled values in SingleLiveEvent fields.
 */
public class SyncViewModel extends ViewModel {
    private final MutableLiveData<Boolean> syncInProgress;
    private final SingleLiveEvent<String> statusMessage;
    private final SingleLiveEvent<Boolean> signInRequired;
    private final SingleLiveEvent<UserRecoverableAuthIOException> account;
    private final SingleLiveEvent<Boolean> syncEnabled;

    /**
     * Takes no arguments, so SyncWorker can create a fresh instance for each background sync.
     */
    public SyncViewModel() {
        syncInProgress = new MutableLiveData<>();
        statusMessage = new SingleLiveEvent<>();
        signInRequired = new SingleLiveEvent<>();
        account = new SingleLiveEvent<>();
        syncEnabled = new SingleLiveEvent<>();
    }

    public MutableLiveData<Boolean> getSyncInProgress() {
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

    public SingleLiveEvent<UserRecoverableAuthIOException> getAccount() {
        return account;
    }

    // The names MainActivity and DriveSyncUtils use for the same observables.

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgress;
    }

    public SingleLiveEvent<String> getMessage() {
        return statusMessage;
    }

    public SingleLiveEvent<String> getMessageLiveData() {
        return statusMessage;
    }

    public SingleLiveEvent<Boolean> getSignInRequestLiveData() {
        return signInRequired;
    }

    /**
     * A successful sign-in posts true here; MainActivity then turns auto sync on.
     */
    public SingleLiveEvent<Boolean> getSignedIn() {
        return syncEnabled;
    }

    public SingleLiveEvent<Boolean> getAutoSyncEnabledLiveData() {
        return syncEnabled;
    }

    /**
     * The exception carries the intent that asks the user to authorize Drive access.
     */
    public SingleLiveEvent<UserRecoverableAuthIOException> getAuthException() {
        return account;
    }

    public SingleLiveEvent<UserRecoverableAuthIOException> getAuthorizeRequestLiveData() {
        return account;
    }
}
