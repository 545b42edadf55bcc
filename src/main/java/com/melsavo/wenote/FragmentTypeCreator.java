/*
 * Parcelable creator that rebuilds a FragmentType from the single string it reads, through
 * FragmentType.valueOf.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class FragmentTypeCreator implements Parcelable.Creator<FragmentType> {
    @Override
    public FragmentType[] newArray(int size) {
        return new FragmentType[size];
    }

    @Override
    public FragmentType createFromParcel(Parcel source) {
        return FragmentType.valueOf(source.readString());
    }
}
