/*
 * Rebuilds a ThemeIcon from a Parcel by reading its constant name and looking it up with
 * ThemeIcon.valueOf.
 */
package com.melsavo.wenote.theme;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeIconCreator implements Parcelable.Creator<ThemeIcon> {

    @Override
    public ThemeIcon createFromParcel(Parcel parcel) {
        String name = parcel.readString();
        return ThemeIcon.valueOf(name);
    }

    @Override
    public ThemeIcon[] newArray(int size) {
        return new ThemeIcon[size];
    }
}
