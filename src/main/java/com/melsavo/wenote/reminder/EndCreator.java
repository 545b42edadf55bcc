package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the name() string End.writeToParcel writes; valueOf throws IllegalArgumentException for a
 * name that is not an End constant.
 */
final class EndCreator implements Parcelable.Creator<End> {
    @Override
    public End createFromParcel(Parcel source) {
        return End.valueOf(source.readString());
    }

    @Override
    public End[] newArray(int size) {
        return new End[size];
    }
}
