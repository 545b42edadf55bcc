/*
 * Parcelable creator for UserDataDirectory that turns the name written by
 * UserDataDirectory.writeToParcel back into its constant.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

final class UserDataDirectoryCreator implements Parcelable.Creator<UserDataDirectory> {
    @Override
    public UserDataDirectory[] newArray(int size) {
        return new UserDataDirectory[size];
    }

    @Override
    public UserDataDirectory createFromParcel(Parcel source) {
        // valueOf throws IllegalArgumentException for an unknown name.
        return UserDataDirectory.valueOf(source.readString());
    }
}
