/*
 * Parcelable creator that rebuilds a Password through its Parcel constructor and allocates typed
 * Password arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class PasswordCreator implements Parcelable.Creator<Password> {

    @Override
    public Password createFromParcel(Parcel pc) {
        return new Password(pc);
    }

    @Override
    public Password[] newArray(int i) {
        return new Password[i];
    }
}
