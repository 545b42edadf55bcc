/*
 * Recreates TextSize enum values from a Parcel by reading a stored constant name; valueOf throws
 * if no constant has that name.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class TextSizeCreator implements Parcelable.Creator<TextSize>
{
    @Override
    public TextSize createFromParcel(Parcel parcel)
    {
        return TextSize.valueOf(parcel.readString());
    }

    @Override
    public TextSize[] newArray(int i)
    {
        return new TextSize[i];
    }
}
