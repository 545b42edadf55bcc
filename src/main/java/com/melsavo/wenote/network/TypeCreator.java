/*
 * Rebuilds Utils.Type values from a Parcel by reading the constant name that Type.writeToParcel
 * writes, and allocates typed arrays.
 */
package com.melsavo.wenote.network;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeCreator implements Parcelable.Creator<Utils.Type>
{
    @Override
    public Utils.Type createFromParcel(Parcel in)
    {
        return Utils.Type.valueOf(in.readString());
    }

    @Override
    public Utils.Type[] newArray(int size)
    {
        return new Utils.Type[size];
    }
}
