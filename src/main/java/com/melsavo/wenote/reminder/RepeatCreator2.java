/*
 * Restores a Repeat from a Parcel by its constant name. An unknown name makes valueOf throw.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

final class RepeatCreator2 implements Parcelable.Creator<Repeat> {

    @Override
    public Repeat createFromParcel(Parcel source) {
        return Repeat.valueOf(source.readString());
    }

    @Override
    public Repeat[] newArray(int size) {
        return new Repeat[size];
    }
}
