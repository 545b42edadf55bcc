/*
 * Parcelable creator that rebuilds a Theme from the single string it reads, through Theme.valueOf.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeCreator implements Parcelable.Creator<Theme> {
    @Override
    public Theme[] newArray(int size) {
        return new Theme[size];
    }

    @Override
    public Theme createFromParcel(Parcel source) {
        return Theme.valueOf(source.readString());
    }
}
