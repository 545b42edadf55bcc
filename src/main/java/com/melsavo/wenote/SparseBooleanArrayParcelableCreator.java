/*
 * Parcelable creator for SparseBooleanArrayParcelable that hands the whole parcel to that class's
 * Parcel constructor.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class SparseBooleanArrayParcelableCreator implements Parcelable.Creator<SparseBooleanArrayParcelable> {
    @Override
    public SparseBooleanArrayParcelable[] newArray(int size) {
        return new SparseBooleanArrayParcelable[size];
    }

    @Override
    public SparseBooleanArrayParcelable createFromParcel(Parcel source) {
        // That constructor must read exactly what the class's writeToParcel wrote, in the same
        // order.
        return new SparseBooleanArrayParcelable(source);
    }
}
