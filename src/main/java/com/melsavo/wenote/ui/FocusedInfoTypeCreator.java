/*
 * Restores FocusedInfo.Type from a Parcel by reading the name Type.writeToParcel wrote and
 * resolving it with valueOf, which throws on unknown names.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class FocusedInfoTypeCreator implements Parcelable.Creator<FocusedInfo.Type>
{
    @Override
    public FocusedInfo.Type createFromParcel(Parcel source)
    {
        return FocusedInfo.Type.valueOf(source.readString());
    }

    @Override
    public FocusedInfo.Type[] newArray(int size)
    {
        return new FocusedInfo.Type[size];
    }
}
