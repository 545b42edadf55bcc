// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), written for this
// project from the way its code calls it. There is no store behind it: see BillingClient.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when responseCode is not OK. */
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, @Nullable List<Purchase> purchases);
}
