/*
 * Runs after a successful setup, telling the manager's listener it is ready and then querying
 * owned in-app and subscription purchases.
 */
package com.melsavo.wenote.billing;

import android.util.Log;

class SetupRunnable
        implements Runnable {
    private static final String TAG = "BillingManager";

    final BillingManager manager;

    SetupRunnable(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.listener.onManagerReady(manager);
        // Setup is done. Now query the purchases we own.
        Log.d(TAG, "Setup successful. Querying inventory.");
        manager.queryPurchases2();
    }
}
