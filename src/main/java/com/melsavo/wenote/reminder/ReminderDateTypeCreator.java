/*
 * Rebuilds a ReminderDate.Type from a parcel by reading its constant name. An unknown name makes
 * valueOf throw.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderDateTypeCreator implements Parcelable.Creator<ReminderDate.Type> {
    @Override
    public ReminderDate.Type createFromParcel(Parcel source) {
        return ReminderDate.Type.valueOf(source.readString());
    }

    @Override
    public ReminderDate.Type[] newArray(int size) {
        return new ReminderDate.Type[size];
    }
}
