/*
 * Parcelable creator for Layout that turns the name written by Layout.writeToParcel back into its
 * constant.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class LayoutCreator implements Parcelable.Creator<Layout> {
    @Override
    public Layout[] newArray(int size) {
        return new Layout[size];
    }

    @Override
    public Layout createFromParcel(Parcel source) {
        // valueOf throws IllegalArgumentException if the string names no Layout constant.
        return Layout.valueOf(source.readString());
    }
}
