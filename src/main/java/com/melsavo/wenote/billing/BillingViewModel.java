/*
 * Holds a BillingManager for a screen so its connection survives configuration changes, along with
 * the selected shop and two LiveData holders, one for completion and one for purchase lists.
 */
package com.melsavo.wenote.billing;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.android.billingclient.api.Purchase;
import com.melsavo.wenote.WeNoteApplication;

import java.util.List;

public class BillingViewModel
        extends ViewModel {
    private Shop shop;
    private androidx.lifecycle.MutableLiveData<Void> doneLiveData = new androidx.lifecycle.MutableLiveData<>();
    private androidx.lifecycle.MutableLiveData<List<Purchase>> purchasesLiveData = new androidx.lifecycle.MutableLiveData<>();

    private final BillingManager billingManager;

    /**
     * Uses the application context, which outlives any activity, and gives the listener this view
     * model; creating the manager starts the billing connection at once.
     */
    public BillingViewModel() {
        Context context = WeNoteApplication.getInstance();
        ViewModelBillingListener viewModelBillingListener = new ViewModelBillingListener(
                this);
        billingManager = new BillingManager(context, viewModelBillingListener);
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Ends the billing connection when the view model is discarded.
        billingManager.destroy();
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public Shop getShop() {
        return shop;
    }

    public androidx.lifecycle.MutableLiveData<Void> getDoneLiveData() {
        return doneLiveData;
    }

    public androidx.lifecycle.MutableLiveData<List<Purchase>> getPurchasesLiveData() {
        return purchasesLiveData;
    }
}
