/*
 * Parcelable record of a uuid and the time it was synced. equals and hashCode both use the two
 * fields, so records for one uuid with different timestamps count as distinct.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Trash implements Parcelable {

    private final String uuid;
    private final long syncedTimestamp;

    public Trash(String uuid) {
        // Timestamp defaults to the current wall-clock milliseconds.
        this(uuid, System.currentTimeMillis());
    }

    public Trash(String uuid, long syncedTimestamp) {
        this.uuid = uuid;
        this.syncedTimestamp = syncedTimestamp;
    }

    protected Trash(Parcel in) {
        // Field order must match writeToParcel, string first and then long, or the read misaligns.
        uuid = in.readString();
        syncedTimestamp = in.readLong();
    }

    public static final Creator<Trash> CREATOR = new TrashCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || obj.getClass() != Trash.class)
            return false;

        final Trash other = (Trash) obj;
        if (this.syncedTimestamp != other.syncedTimestamp)
            return false;

        return this.uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        int result = 31 * uuid.hashCode();
        // The long is narrowed to int by the compound assignment. For example, a timestamp of 1
        // gives 1 ^ 0 = 1, so the hash is 31 times the uuid hash plus 1, with int overflow
        // wrapping.
        result += (syncedTimestamp ^ (syncedTimestamp >>> 32));
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeLong(syncedTimestamp);
    }

    public String getUuid() {
        return uuid;
    }

    public long getSyncedTimestamp() {
        return syncedTimestamp;
    }
}
