/*
 * Parcelable creator that rebuilds a Backup through its Parcel constructor and allocates typed
 * Backup arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class BackupCreator implements Parcelable.Creator<Backup> {

    @Override
    public Backup createFromParcel(Parcel pc) {
        return new Backup(pc);
    }

    @Override
    public Backup[] newArray(int i) {
        return new Backup[i];
    }
}
