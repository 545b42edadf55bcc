/*
 * Lists the purchasable items, each with the SKU BillingUtils uses to match purchases and its
 * product type, which is in-app for every constant. A parcel carries only the constant's name.
 */
package com.melsavo.wenote.billing;

import android.os.Parcel;
import android.os.Parcelable;

public enum Shop
        implements Parcelable {
    @Deprecated
    Premium("premium", "inapp"),
    Combo("combo", "inapp"),
    Color("color", "inapp"),
    Theme("theme", "inapp"),
    Recording("recording", "inapp"),
    NoteList("note_list", "inapp");

    public static final Creator<Shop> CREATOR = new ShopCreator();

    public final String sku;
    public final String sku_type;

    Shop(String sku, String sku_type) {
        this.sku = sku;
        this.sku_type = sku_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isInApp() {
        return "inapp".equals(sku_type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // sku and sku_type are not written since they follow from the constant itself.
        dest.writeString(name());
    }
}
