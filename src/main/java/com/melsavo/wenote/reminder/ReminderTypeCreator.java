/*
 * Reads a Reminder.Type back from a parcel by its constant name. An unknown or null name makes
 * valueOf throw.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderTypeCreator implements Parcelable.Creator<Reminder.Type> {
    @Override
    public Reminder.Type createFromParcel(Parcel source) {
        return Reminder.Type.valueOf(source.readString());
    }

    @Override
    public Reminder.Type[] newArray(int size) {
        return new Reminder.Type[size];
    }
}
