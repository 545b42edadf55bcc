/*
 * Rebuilds InputPasswordDialogType values from a parcel by passing the one string it reads to the
 * type's valueOf. newArray returns an array of nulls with the requested size.
 */
package com.melsavo.wenote.password;

import android.os.Parcel;
import android.os.Parcelable;

final class InputPasswordDialogTypeCreator implements Parcelable.Creator<InputPasswordDialogType> {
    @Override
    public InputPasswordDialogType createFromParcel(Parcel in) {
        return InputPasswordDialogType.valueOf(in.readString());
    }

    @Override
    public InputPasswordDialogType[] newArray(int size) {
        return new InputPasswordDialogType[size];
    }
}
