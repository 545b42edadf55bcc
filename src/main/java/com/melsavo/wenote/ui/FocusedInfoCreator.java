/*
 * Parcelable creator for FocusedInfo that hands reading to FocusedInfo's Parcel constructor and
 * builds arrays of the given size.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class FocusedInfoCreator implements Parcelable.Creator<FocusedInfo>
{
    @Override
    public FocusedInfo createFromParcel(Parcel source)
    {
        return new FocusedInfo(source);
    }

    @Override
    public FocusedInfo[] newArray(int size)
    {
        return new FocusedInfo[size];
    }
}
