/*
 * Parcelable creator that rebuilds a Trash through its Parcel constructor and allocates typed
 * Trash arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TrashCreator implements Parcelable.Creator<Trash> {

    @Override
    public Trash createFromParcel(Parcel in) {
        return new Trash(in);
    }

    @Override
    public Trash[] newArray(int size) {
        return new Trash[size];
    }
}
