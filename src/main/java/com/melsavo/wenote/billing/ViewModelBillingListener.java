package com.melsavo.wenote.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Forwards BillingManager callbacks to the BillingViewModel's live data. Callbacks may arrive on
 * any thread, so values are posted. Every end of a purchase flow, successful or not, posts to the
 * done live data, after the purchase list when there is one.
 */
class ViewModelBillingListener
        implements BillingManager.BillingListener {
    final BillingViewModel viewModel;

    ViewModelBillingListener(BillingViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onManagerReady(BillingManager billingManager) {
        // Nothing to do: the manager queries the owned purchases itself once it is ready, and they
        // arrive through onPurchasesLoaded.
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchaseList) {
        viewModel.getPurchasesLiveData().postValue(purchaseList);
        viewModel.getDoneLiveData().postValue(null);
    }

    @Override
    public void onFailure() {
        viewModel.getDoneLiveData().postValue(null);
    }
}
