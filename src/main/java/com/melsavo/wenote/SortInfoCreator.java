/*
 * Parcelable creator for SortInfo that turns the name written by SortInfo.writeToParcel back into
 * its constant.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class SortInfoCreator implements Parcelable.Creator<SortInfo> {
    @Override
    public SortInfo[] newArray(int size) {
        return new SortInfo[size];
    }

    @Override
    public SortInfo createFromParcel(Parcel source) {
        // valueOf throws IllegalArgumentException if the string names no SortInfo constant.
        return SortInfo.valueOf(source.readString());
    }
}
