package com.melsavo.wenote.billing;

import android.os.Parcel;
import android.os.Parcelable;

final class ShopCreator
        implements Parcelable.Creator<Shop> {
    @Override
    public Shop createFromParcel(Parcel in) {
        // Shop is written as name(), so valueOf throws for any name that is not a Shop constant.
        return Shop.valueOf(in.readString());
    }

    @Override
    public Shop[] newArray(int size) {
        return new Shop[size];
    }
}
