/*
 * Rebuilds a FirstDayOfWeek from a Parcel by reading one string and passing it to valueOf; the
 * writer must write that string.
 */
package com.melsavo.wenote.calendar;

import android.os.Parcel;
import android.os.Parcelable;

final class FirstDayOfWeekCreator implements Parcelable.Creator<FirstDayOfWeek>
{
    @Override
    public FirstDayOfWeek createFromParcel(Parcel source) {
        return FirstDayOfWeek.valueOf(source.readString());
    }

    @Override
    public FirstDayOfWeek[] newArray(int size) {
        return new FirstDayOfWeek[size];
    }
}
