/*
 * Recreates CardDisplay enum values from a Parcel by reading a stored constant name; valueOf
 * throws if the name matches no constant.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class CardDisplayCreator implements Parcelable.Creator<CardDisplay>
{
    @Override
    public CardDisplay createFromParcel(Parcel parcel)
    {
        return CardDisplay.valueOf(parcel.readString());
    }

    @Override
    public CardDisplay[] newArray(int i)
    {
        return new CardDisplay[i];
    }
}
