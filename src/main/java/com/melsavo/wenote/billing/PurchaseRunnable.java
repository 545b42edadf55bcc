/*
 * Launches the billing purchase flow for one SKU once BillingManager has a connected client;
 * runWhenReady runs it at once or after a reconnect.
 */
package com.melsavo.wenote.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;

import java.util.ArrayList;

class PurchaseRunnable
        implements Runnable {
    private static final String TAG = "BillingManager";

    final BillingManager manager;
    /**
     * Null for a plain purchase, as launchPurchaseFlow passes; otherwise the SKUs this purchase
     * replaces.
     */
    final ArrayList oldSkus;
    final String sku;
    final String skuType;
    final Activity activity;

    PurchaseRunnable(
            BillingManager manager,
            ArrayList oldSkus,
            String sku,
            String skuType,
            Activity activity) {
        this.manager = manager;
        this.oldSkus = oldSkus;
        this.sku = sku;
        this.skuType = skuType;
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));

        BillingFlowParams.Builder purchaseParamsBuilder = BillingFlowParams.newBuilder();
        purchaseParamsBuilder.setSku(sku);
        purchaseParamsBuilder.setType(skuType);
        purchaseParamsBuilder.setOldSkus(oldSkus);
        // The client is read from the manager at run time, so the flow uses whichever client is
        // current; the outcome arrives in BillingManager.onPurchasesUpdated.
        BillingFlowParams purchase_flow_params = purchaseParamsBuilder.build();

        //noinspection ConstantConditions
        manager.billingClient.launchBillingFlow(activity, purchase_flow_params);
    }
}
