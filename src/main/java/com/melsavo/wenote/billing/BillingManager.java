/*
 * Wraps a Play Billing client so callers can query owned items, look up SKU details and launch
 * purchases without managing the connection. The constructor builds the client with this object as
 * its purchase listener and connects at once. Each public operation is wrapped in a runnable and
 * handed to runWhenReady, which runs it straight away while connected or reconnects first and runs
 * it after a successful setup. Query results and purchase-flow results both end in
 * onPurchasesUpdated, which keeps signature-checked purchases in one list and passes that list to
 * the listener.
 */
package com.melsavo.wenote.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * Callbacks to the owner: onManagerReady comes from SetupRunnable after a successful setup,
     * onPurchasesLoaded receives the manager's own list of verified purchases, and onFailure
     * follows a cancelled or failed purchase update.
     */
    public interface BillingListener {
        void onManagerReady(BillingManager billingManager);

        void onPurchasesLoaded(List<Purchase> purchaseList);

        void onFailure();
    }

    private final Context context;
    /**
     * Package-visible so SetupListener and PurchaseRunnable can reach it; destroy sets it to null,
     * after which queued query runnables return without doing anything.
     */
    BillingClient billingClient;
    final BillingListener listener;
    /**
     * Written by SetupListener: true after a setup that returned 0, false again when the service
     * disconnects; runWhenReady reads it to decide whether to reconnect first.
     */
    boolean isReady;
    /**
     * Last setup response code stored by SetupListener; stays -1 until the first setup callback
     * arrives.
     */
    int responseCode;
    /**
     * Verified purchases collected by handlePurchase; the listener receives this list object
     * itself rather than a copy.
     */
    private final List<Purchase> purchases;

    public BillingManager(Context context, BillingListener listener) {
        this.purchases = new ArrayList<>();
        this.responseCode = -1;

        Log.d(TAG, "Creating Billing client.");
        this.context = context;
        this.listener = listener;

        // The SetupRunnable given to startSetup runs only when setup returns 0, so on any other
        // code the listener never gets onManagerReady and no purchases are loaded.
        BillingClient.Builder builder = BillingClient.newBuilder(this.context);
        builder.setListener(this);
        billingClient = builder.build();
        Log.d(TAG, "Starting setup.");

        // Start setup. The given runnable runs once setup completes.
        startSetup(new SetupRunnable(this));
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the UI.
     */
    private void processQueryResult(Purchase.PurchasesResult result) {
        // Response 0 means success here; any other code, or a client already cleared by destroy,
        // ends the query without calling the listener at all, not even onFailure.
        if (billingClient == null || result.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        this.purchases.clear();
        // The list is cleared first so a query replaces the stored purchases; routing through
        // onPurchasesUpdated with code 0 reuses the same signature check and listener call as the
        // purchase flow.
        onPurchasesUpdated(0, result.getPurchasesList());
    }

    /**
     * Handle a single purchase.
     */
    private void handlePurchase(Purchase purchase) {
        // A purchase whose signed JSON fails verification is logged and left out of the list, so
        // it never reaches the listener.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }

        Log.d(TAG, "Got a verified purchase: " + purchase);
        this.purchases.add(purchase);
    }

    /**
     * Returns false rather than throwing when verification raises IOException, so a purchase that
     * cannot be checked is treated like one with a bad signature.
     */
    private boolean verifySignature(String signedData, String signature) {
        String COOKIE = "LHHCHk@OCfjpijhF8v1C@PDG@@NB@P9@LHHCBfJB@PD@nH0*2l5dgTqherSoWdRxy*uU{jBFen1[Pk7{KtwWvY*NKl86O@lqUI[Y6Xo@yTeGp0pCt[V`o2*3bun2NbErYYcF*4bb8tyVvsnJ03N@@nUJNxIkqPy7W6P.pSlWikwLbP78sE7T.UIYH@ItY*JPdQqD2gSK{`[nrdMo2PXPB0F.rKO9Sy5jrUG5GpvkV[Lyf[MgdQnS.PFUDe`u1GVMO9O*H7noP3U4m9GkIDo6r2XJIRXK..QCES2HhJN{rHbuFrHvydoHO`oEbVh0fqcQ`5[Jd32YUwQDe*d7PYDH`k1.d0HBWc`oFqr3eYI4ovojmdcsWcDn6iwX.Nd`MXqRjPHE@P@C";
        // Undo the XOR encoding of the first 392 characters.
        final StringBuilder cookie = new StringBuilder();
        for (int i = 0; i < 392; i++) {
            int c = COOKIE.charAt(i);
            cookie.append((char) (c ^ 1));
        }

        String publicKey = cookie.toString();
        try {
            // The rebuilt string is passed as the public key together with the purchase's original
            // JSON and signature; the result decides whether handlePurchase keeps the purchase.
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * When the client is not connected, the runnable becomes the callback of a fresh connection
     * attempt and runs only if that setup returns 0; otherwise it is dropped with no error
     * reported to the caller.
     */
    private void runWhenReady(Runnable runnable) {
        if (this.isReady) {
            runnable.run();
        } else {
            startSetup(runnable);
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Also called by the billing library after a purchase flow, since the constructor
        // registered this object as its listener; that path does not clear the list, so a new
        // purchase is added to those already held. Code 1 is the cancellation case, and every
        // other nonzero code also goes to onFailure.
        if (responseCode == 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // The whole accumulated list is reported, not only the purchases passed in.
            this.listener.onPurchasesLoaded(this.purchases);
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            this.listener.onFailure();
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            this.listener.onFailure();
        }
    }

    /**
     * A plain purchase: null old SKUs means nothing is replaced.
     */
    public void launchPurchaseFlow(
            Activity activity,
            String sku,
            String skuType) {
        launchPurchaseFlowReplacing(activity, sku, null, skuType);
    }

    /**
     * oldSkus lists the items the new purchase replaces; the request is wrapped in a
     * PurchaseRunnable so it waits for a connection when needed.
     */
    public void launchPurchaseFlowReplacing(
            Activity activity,
            String sku,
            ArrayList<String> oldSkus,
            String skuType) {
        runWhenReady(new PurchaseRunnable(this, oldSkus, sku, skuType, activity));
    }

    /**
     * Each call creates a new SetupListener, so every pending runnable gets its own connection
     * attempt; a null callback is allowed.
     */
    public void startSetup(Runnable callback) {
        //noinspection ConstantConditions
        this.billingClient.startConnection(new SetupListener(this, callback));
    }

    public void querySkuDetails(
            final String skuType,
            final List<String> skuList,
            final SkuDetailsResponseListener skuDetailsListener) {
        // The null check covers a manager destroyed before the runnable executes; the results go
        // straight to the caller's listener.
        Runnable runnable = () -> {
            if (billingClient == null) {
                return;
            }
            SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
            paramsBuilder.setSkusList(skuList);
            paramsBuilder.setType(skuType);
            //noinspection ConstantConditions
            billingClient.querySkuDetailsAsync(paramsBuilder.build(), (responseCode, skuDetailsList) -> skuDetailsListener.onSkuDetailsResponse(responseCode, skuDetailsList));
        };
        runWhenReady(runnable);
    }

    /**
     * Asks the client directly instead of going through runWhenReady, so it expects a connected
     * client; only response 0 counts as supported.
     */
    public boolean areSubscriptionsSupported2() {
        //noinspection ConstantConditions
        int responseCode = billingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // The connection is ended and the reference dropped only when the client reports ready;
        // otherwise billingClient stays set.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void queryPurchases2() {
        Runnable queryToExecute = () -> {
            if (billingClient == null) {
                return;
            }

            // The timing covers only the synchronous queryPurchases calls, for the log lines
            // below.
            long time = System.currentTimeMillis();
            //noinspection ConstantConditions
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
            Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            // If there are subscriptions supported, we add subscription rows as well
            if (areSubscriptionsSupported2()) {
                // Subscription purchases are appended to the in-app result's own list, so
                // processQueryResult reports both; 2 in-app and 1 subscription purchase give 3.
                // The merge happens only when both lists exist and the subscription query returned
                // 0; otherwise only the in-app purchases go on.
                Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases("subs");
                List<Purchase> inappPurchases = null;
                if (purchasesResult != null) {
                    inappPurchases = purchasesResult.getPurchasesList();
                }
                List<Purchase> subscriptionPurchases = null;
                if (subscriptionResult != null) {
                    subscriptionPurchases = subscriptionResult.getPurchasesList();
                }
                Log.i(TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if (subscriptionPurchases != null) {
                    Log.i(TAG, "Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionPurchases.size());
                }
                if (inappPurchases != null && subscriptionPurchases != null && subscriptionResult.getResponseCode() == 0) {
                    inappPurchases.addAll(subscriptionPurchases);
                } else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases");
                }
            } else {
                if (purchasesResult.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
            }
            // The in-app result's response code alone decides whether anything is reported.
            processQueryResult(purchasesResult);
        };
        runWhenReady(queryToExecute);
    }
}
