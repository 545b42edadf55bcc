package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a Reminder through its Parcel constructor, in the order writeToParcel writes the fields.
 */
final class ReminderCreator implements Parcelable.Creator<Reminder> {
    @Override
    public Reminder createFromParcel(Parcel source) {
        return new Reminder(source);
    }

    @Override
    public Reminder[] newArray(int size) {
        return new Reminder[size];
    }
}
