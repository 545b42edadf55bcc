package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Note through its Parcel constructor; newArray slots start null.
 */
final class NoteCreator implements Parcelable.Creator<Note> {

    @Override
    public Note createFromParcel(Parcel in) {
        return new Note(in);
    }

    @Override
    public Note[] newArray(int size) {
        return new Note[size];
    }
}
