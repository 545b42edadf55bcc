/*
 * Parcelable creator that rebuilds a Filename from the single string it reads, through
 * Filename.valueOf.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class FilenameCreator implements Parcelable.Creator<Filename> {
    @Override
    public Filename[] newArray(int size) {
        return new Filename[size];
    }

    @Override
    public Filename createFromParcel(Parcel source) {
        return Filename.valueOf(source.readString());
    }
}
