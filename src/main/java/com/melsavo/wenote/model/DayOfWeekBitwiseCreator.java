/*
 * Parcelable creator that rebuilds a DayOfWeekBitwise through its Parcel constructor and allocates
 * typed arrays for unparcelling.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DayOfWeekBitwiseCreator implements Parcelable.Creator<DayOfWeekBitwise> {

    @Override
    public DayOfWeekBitwise createFromParcel(Parcel pc) {
        return new DayOfWeekBitwise(pc);
    }

    @Override
    public DayOfWeekBitwise[] newArray(int i) {
        return new DayOfWeekBitwise[i];
    }
}
