/*
 * Reads a PlainNote.Type back from its name string; valueOf throws IllegalArgumentException if no
 * constant has that name.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PlainNoteTypeCreator implements Parcelable.Creator<PlainNote.Type> {

    @Override
    public PlainNote.Type createFromParcel(Parcel in) {
        return PlainNote.Type.valueOf(in.readString());
    }

    @Override
    public PlainNote.Type[] newArray(int size) {
        return new PlainNote.Type[size];
    }
}
