/*
 * Reads a Repeat constant from a parcel by its name, using valueOf, which throws on unknown names.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

final class RepeatCreator implements Parcelable.Creator<Repeat> {
    @Override
    public Repeat createFromParcel(Parcel source) {
        return Repeat.valueOf(source.readString());
    }

    @Override
    public Repeat[] newArray(int size) {
        return new Repeat[size];
    }
}
