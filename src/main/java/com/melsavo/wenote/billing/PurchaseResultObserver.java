package com.melsavo.wenote.billing;

import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.melsavo.wenote.WeNoteOptions;

import java.util.List;

/**
 * Receives the verified purchase list for ShopDialogFragment. The list is stored through
 * BillingUtils.updatePurchases, so the unlock flags are current in whichever activity shows the
 * shop. When the shop the user is buying is now owned, the dialog is dismissed; the done observer
 * ends the waiting either way.
 */
class PurchaseResultObserver
        implements Observer<List<Purchase>> {
    final ShopDialogFragment owner;

    PurchaseResultObserver(ShopDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(List<Purchase> purchases) {
        BillingUtils.updatePurchases(purchases);

        // Null when no purchase was started from this dialog.
        Shop shop = owner.viewModel.getShop();
        if (shop == null) {
            return;
        }

        if (WeNoteOptions.INSTANCE.isShopEnabled(shop)) {
            owner.dismiss();
        }
    }
}
