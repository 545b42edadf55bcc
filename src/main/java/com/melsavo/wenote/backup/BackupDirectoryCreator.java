/*
 * Rebuilds a BackupDirectory from a parcel by reading one string and resolving it as a constant
 * name through valueOf.
 */
package com.melsavo.wenote.backup;

import android.os.Parcel;
import android.os.Parcelable;

final class BackupDirectoryCreator implements Parcelable.Creator<BackupDirectory> {

    @Override
    public BackupDirectory createFromParcel(Parcel parcel) {
        return BackupDirectory.valueOf(parcel.readString());
    }

    @Override
    public BackupDirectory[] newArray(int size) {
        return new BackupDirectory[size];
    }
}
