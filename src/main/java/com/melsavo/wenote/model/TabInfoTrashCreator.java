/*
 * Rebuilds TabInfoTrash from a parcel through its Parcel constructor, and supplies typed arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TabInfoTrashCreator implements Parcelable.Creator<TabInfoTrash> {
    @Override
    public TabInfoTrash createFromParcel(Parcel in) {
        return new TabInfoTrash(in);
    }

    @Override
    public TabInfoTrash[] newArray(int size) {
        // Slots start as null.
        return new TabInfoTrash[size];
    }
}
