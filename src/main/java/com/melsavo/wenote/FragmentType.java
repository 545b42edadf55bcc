package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which list a note is shown or opened from. The editor and the menus pick their actions by it.
 */
public enum FragmentType implements Parcelable {
    Notes,
    Archive,
    Trash,
    Backup;

    public static final Parcelable.Creator<FragmentType> CREATOR = new FragmentTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by name and read back by valueOf in FragmentTypeCreator, so constant names must
        // stay stable.
        dest.writeString(this.name());
    }
}
