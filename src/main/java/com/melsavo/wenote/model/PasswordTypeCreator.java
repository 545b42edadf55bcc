/*
 * Rebuilds a Password.Type from a Parcel by reading the constant's name and resolving it with
 * Enum.valueOf.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PasswordTypeCreator implements Parcelable.Creator<Password.Type> {

    @Override
    public Password.Type createFromParcel(Parcel pc) {
        return Password.Type.valueOf(pc.readString());
    }

    @Override
    public Password.Type[] newArray(int i) {
        return new Password.Type[i];
    }
}
