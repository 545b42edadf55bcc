/*
 * Parcelable creator that rebuilds a NoteListConfig through its Parcel constructor and allocates
 * typed arrays for unparcelling.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteListConfigCreator implements Parcelable.Creator<NoteListConfig> {

    @Override
    public NoteListConfig createFromParcel(Parcel pc) {
        return new NoteListConfig(pc);
    }

    @Override
    public NoteListConfig[] newArray(int i) {
        return new NoteListConfig[i];
    }
}
