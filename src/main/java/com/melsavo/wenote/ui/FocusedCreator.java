/*
 * Parcelable creator for Focused that delegates reading to the Focused Parcel constructor and
 * allocates arrays of the requested size.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class FocusedCreator implements Parcelable.Creator<Focused>
{
    @Override
    public Focused createFromParcel(Parcel source)
    {
        return new Focused(source);
    }

    @Override
    public Focused[] newArray(int size)
    {
        return new Focused[size];
    }
}
