/*
 * Turns billing purchases into stored ownership flags and answers whether app features are
 * unlocked. A purchase maps to a Shop through its SKU; updatePurchases sets the flag in
 * WeNoteOptions for every owned shop and clears it for all others. isFeatureUnlocked checks
 * Premium and Combo first, then the feature's own shop, through either an active seven-day free
 * trial or its flag. The remaining helpers open the shop dialog, build the remaining-trial message
 * and classify shops.
 */
package com.melsavo.wenote.billing;

import android.content.res.Resources;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.Purchase;
import com.milo.postNotes.R;
import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteApplication;
import com.melsavo.wenote.WeNoteOptions;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingUtils {

    /**
     * Built once from every Shop constant and keyed by sku; a SKU not declared in Shop maps to
     * null.
     */
    private static final Map<String, Shop> skuToShop;
    /**
     * Links each feature with the shop that unlocks it on its own; only these four features have
     * an entry.
     */
    private static EnumMap<Feature, Shop> featureShops;

    static {
        skuToShop = new HashMap<>();
        for (Shop shop : Shop.values()) {
            skuToShop.put(shop.sku, shop);
        }

        featureShops = new EnumMap<>(Feature.class);
        featureShops.put(Feature.Theme, Shop.Theme);
        featureShops.put(Feature.Recording, Shop.Recording);
        featureShops.put(Feature.Color, Shop.Color);
        featureShops.put(Feature.NoteList, Shop.NoteList);
    }

    /**
     * Returns null for a purchase whose SKU matches no Shop.
     */
    public static Shop getShopForPurchase(Purchase purchase) {
        String sku = purchase.getSku();
        return skuToShop.get(sku);
    }

    /**
     * Returns null unless the trial is active. The count is in calendar days in the device's time
     * zone: a trial started on day D at 10:00 and checked on day D+2 at 09:00 ends on date D+7,
     * giving 5.
     */
    @Nullable
    public static String getFreeTrialMessage(Shop shop) {
        long timestamp = WeNoteOptions.INSTANCE.getShopFreeTrialTimestamp(shop);
        if (!BillingUtils.isFreeTrialActive(shop)) {
            return null;
        }

        ZoneId zoneId = ZoneId.systemDefault();
        long now = System.currentTimeMillis();
        LocalDate current = Instant.ofEpochMilli(now).atZone(zoneId).toLocalDate();
        // The free trial lasts seven days (in milliseconds).
        LocalDate end = Instant.ofEpochMilli(timestamp + 604800000L).atZone(zoneId).toLocalDate();
        long remain = ChronoUnit.DAYS.between(current, end);
        Resources resources = WeNoteApplication.getInstance().getResources();
        // The day count picks the plural form and is also the format argument.
        String message = resources.getQuantityString(R.plurals.free_trial_remain_message_template, (int) remain, remain);
        return message;
    }

    public static void showShopDialog(FragmentManager fragmentManager, Shop shopToSelect) {
        showShopDialogFor(fragmentManager, shopToSelect, null);
    }

    /**
     * Premium is removed before the position is found, so indices count from Combo: in the
     * declared order Combo is 0 and Theme is 2. A shop not in the list, Premium included, gives
     * -1. When target is given it becomes the dialog's target fragment with request code 0.
     */
    public static void showShopDialogFor(FragmentManager fragmentManager, Shop shopToSelect, Fragment target) {
        ArrayList<Shop> shops = new ArrayList<>(Arrays.asList(Shop.values()));
        shops.remove(Shop.Premium);

        int position = shops.indexOf(shopToSelect);
        ShopDialogFragment shopDialogFragment = ShopDialogFragment.newInstance(shops, position);
        if (target != null) {
            shopDialogFragment.setTargetFragment(target, 0);
        }
        shopDialogFragment.show(fragmentManager, "SHOP_DIALOG_FRAGMENT");
    }

    /**
     * Treats the list as the full set of owned items: each recognised purchase sets its shop flag
     * and every shop absent from the list has its flag removed, so a null or empty list clears all
     * flags. Unknown SKUs are skipped; one event is logged per recognised purchase, or a single
     * event with null when none matched.
     */
    public static void updatePurchases(List<Purchase> purchases) {
        boolean found = false;
        EnumSet<Shop> shops = EnumSet.allOf(Shop.class);
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                Shop shop = getShopForPurchase(purchase);
                if (shop != null) {
                    WeNoteOptions.INSTANCE.setShopFlag(shop);
                    shops.remove(shop);
                    found = true;

                    ObjectUtils.logEvent("Utils", "onPurchasesUpdated", shop.name());
                }
            }
        }

        if (!found) {
            ObjectUtils.logEvent("Utils", "onPurchasesUpdated", null);
        }

        for (Shop shop : shops) {
            WeNoteOptions.INSTANCE.removeShopFlag(shop);
        }
    }

    /**
     * Owning Premium or Combo unlocks every feature. Otherwise the feature must have an entry in
     * featureShops, checked through ObjectUtils.check, and is unlocked by an active free trial or
     * its own shop flag.
     */
    public static boolean isFeatureUnlocked(Feature feature) {
        if (WeNoteOptions.INSTANCE.isShopEnabled(Shop.Premium)) {
            return true;
        }
        if (WeNoteOptions.INSTANCE.isShopEnabled(Shop.Combo)) {
            return true;
        }

        Shop shop = featureShops.get(feature);
        ObjectUtils.check(shop != null);

        if (isFreeTrialActive(shop)) {
            return true;
        }

        boolean result = WeNoteOptions.INSTANCE.isShopEnabled(shop);
        return result;
    }

    /**
     * A timestamp of zero or less means no trial was started, and one later than now is rejected;
     * the trial counts as active up to and including the moment seven days after its start.
     */
    public static boolean isFreeTrialActive(Shop shop) {
        long timestamp = WeNoteOptions.INSTANCE.getShopFreeTrialTimestamp(shop);
        if (timestamp <= 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        if (timestamp > now) {
            return false;
        }

        // The free trial lasts seven days (in milliseconds).
        if ((timestamp + 604800000L) < now) {
            return false;
        }

        return true;
    }



    public static boolean isComboShop(Shop shop) {
        return shop == Shop.Combo;
    }

    public static boolean isShopPurchased(Shop shop) {
        return WeNoteOptions.INSTANCE.isShopFreeTrialAvailable(shop);
    }

    /**
     * True for exactly the four shops that featureShops maps a feature to.
     */
    public static boolean isFeatureShop(Shop shop) {
        return (shop == Shop.Color) ||
                (shop == Shop.Theme) ||
                (shop == Shop.Recording) || (shop == Shop.NoteList);
    }

    public static boolean isFeatureShopCheck(Shop shop) {
        return (shop == Shop.Color) || (shop == Shop.Theme) || (shop == Shop.Recording) || (shop == Shop.NoteList);
    }
}
