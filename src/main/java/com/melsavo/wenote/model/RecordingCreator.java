/*
 * Parcelable creator that rebuilds a Recording through its Parcel constructor and allocates
 * Recording arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordingCreator implements Parcelable.Creator<Recording> {
    @Override
    public Recording createFromParcel(Parcel in) {
        return new Recording(in);
    }

    @Override
    public Recording[] newArray(int size) {
        return new Recording[size];
    }
}
