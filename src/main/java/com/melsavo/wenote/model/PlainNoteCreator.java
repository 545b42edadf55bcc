/*
 * Parcelable creator that rebuilds a PlainNote through its Parcel constructor and allocates
 * PlainNote arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PlainNoteCreator implements Parcelable.Creator<PlainNote> {
    @Override
    public PlainNote createFromParcel(Parcel in) {
        return new PlainNote(in);
    }

    @Override
    public PlainNote[] newArray(int size) {
        return new PlainNote[size];
    }
}
