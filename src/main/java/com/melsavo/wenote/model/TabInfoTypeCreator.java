/*
 * Reads one string from the parcel and converts it with TabInfo.Type.valueOf. The writing side
 * must therefore write a string that valueOf accepts.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TabInfoTypeCreator implements Parcelable.Creator<TabInfo.Type> {
    @Override
    public TabInfo.Type createFromParcel(Parcel in) {
        return TabInfo.Type.valueOf(in.readString());
    }

    @Override
    public TabInfo.Type[] newArray(int size) {
        return new TabInfo.Type[size];
    }
}
