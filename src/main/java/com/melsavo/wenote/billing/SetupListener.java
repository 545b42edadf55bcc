/*
 * Receives the result of one connection attempt, marking the manager ready and running that
 * attempt's callback on response 0; a disconnect marks it not ready so the next operation
 * reconnects.
 */
package com.melsavo.wenote.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;

class SetupListener
        implements BillingClientStateListener {
    private static final String TAG = "BillingManager";

    final BillingManager manager;
    final Runnable callback;

    SetupListener(BillingManager manager, Runnable callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.isReady = false;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Log.d(TAG, "Setup finished. Response code: " + responseCode);

        if (responseCode == 0) {
            manager.isReady = true;

            if (this.callback != null) {
                this.callback.run();
            }
        }

        // Stored after the callback runs, so code inside the callback still sees the previous
        // response code.
        manager.responseCode = responseCode;
    }
}
