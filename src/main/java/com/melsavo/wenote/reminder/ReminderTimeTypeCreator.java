/*
 * Rebuilds a ReminderTime.Type from a Parcel by reading its constant name as a string. valueOf
 * throws when the name matches no constant.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

final class ReminderTimeTypeCreator implements Parcelable.Creator<ReminderTime.Type> {

    @Override
    public ReminderTime.Type createFromParcel(Parcel source) {
        return ReminderTime.Type.valueOf(source.readString());
    }

    @Override
    public ReminderTime.Type[] newArray(int size) {
        return new ReminderTime.Type[size];
    }
}
