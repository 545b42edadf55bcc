/*
 * Rebuilds a QuickAdd from a parcel with valueOf on the string it reads, so the parcel must hold
 * the constant's name.
 */
package com.melsavo.wenote.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class QuickAddCreator implements Parcelable.Creator<QuickAdd> {
    @Override
    public QuickAdd createFromParcel(Parcel in) {
        return QuickAdd.valueOf(in.readString());
    }

    @Override
    public QuickAdd[] newArray(int size) {
        return new QuickAdd[size];
    }
};
