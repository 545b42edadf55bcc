/*
 * Parcelable creator that rebuilds a LayoutType from the single string it reads, through
 * LayoutType.valueOf.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class LayoutTypeCreator implements Parcelable.Creator<LayoutType> {
    @Override
    public LayoutType[] newArray(int size) {
        return new LayoutType[size];
    }

    @Override
    public LayoutType createFromParcel(Parcel source) {
        return LayoutType.valueOf(source.readString());
    }
}
