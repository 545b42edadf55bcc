package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the single string that ImaginaryUuid.writeToParcel writes. A null uuid stays null.
 */
final class ImaginaryUuidCreator implements Parcelable.Creator<ImaginaryUuid> {

    @Override
    public ImaginaryUuid createFromParcel(Parcel in) {
        // The Parcel constructor is private, so the public one is fed the string read here.
        return new ImaginaryUuid(in.readString());
    }

    @Override
    public ImaginaryUuid[] newArray(int size) {
        return new ImaginaryUuid[size];
    }
}
