/*
 * Rebuilds StickyNoteConfig objects from a parcel by delegating to its Parcel constructor. It also
 * supplies typed arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StickyNoteConfigCreator implements Parcelable.Creator<StickyNoteConfig> {
    @Override
    public StickyNoteConfig createFromParcel(Parcel in) {
        return new StickyNoteConfig(in);
    }

    @Override
    public StickyNoteConfig[] newArray(int size) {
        // The array's slots start as null.
        return new StickyNoteConfig[size];
    }
}
