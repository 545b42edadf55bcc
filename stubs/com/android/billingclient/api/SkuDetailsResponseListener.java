// Stand-in for the Google Play Billing Library 1.x (com.android.billingclient.api), written for this
// project from the way its code calls it. There is no store behind it: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
