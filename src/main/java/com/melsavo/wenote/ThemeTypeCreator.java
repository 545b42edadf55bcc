/*
 * Parcelable creator that rebuilds a ThemeType from the single string it reads, through
 * ThemeType.valueOf.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeTypeCreator implements Parcelable.Creator<ThemeType> {
    @Override
    public ThemeType[] newArray(int size) {
        return new ThemeType[size];
    }

    @Override
    public ThemeType createFromParcel(Parcel source) {
        return ThemeType.valueOf(source.readString());
    }
}
