/*
 * Rebuilds a Backup.Type from a Parcel by reading the constant's name and resolving it with
 * Enum.valueOf.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BackupTypeCreator implements Parcelable.Creator<Backup.Type> {

    @Override
    public Backup.Type createFromParcel(Parcel pc) {
        return Backup.Type.valueOf(pc.readString());
    }

    @Override
    public Backup.Type[] newArray(int i) {
        return new Backup.Type[i];
    }
}
