/*
 * Parcelable value pairing a uuid with a synced timestamp. Equality and hashing use both fields,
 * so two records for the same uuid are unequal when their timestamps differ.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TabInfoTrash implements Parcelable {

    private final String uuid;
    private final long syncedTimestamp;

    public TabInfoTrash(String uuid) {
        // Defaults the timestamp to the current wall-clock time in milliseconds.
        this(uuid, System.currentTimeMillis());
    }

    public TabInfoTrash(String uuid, long syncedTimestamp) {
        this.uuid = uuid;
        this.syncedTimestamp = syncedTimestamp;
    }

    protected TabInfoTrash(Parcel in) {
        // Reads in the order writeToParcel writes, string then long; changing one side alone
        // misreads the data.
        uuid = in.readString();
        syncedTimestamp = in.readLong();
    }

    public static final Creator<TabInfoTrash> CREATOR = new TabInfoTrashCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Requires an exact class match, so a subclass instance never equals a TabInfoTrash.
        if (obj == null || obj.getClass() != TabInfoTrash.class)
            return false;

        final TabInfoTrash other = (TabInfoTrash) obj;
        if (this.syncedTimestamp != other.syncedTimestamp)
            return false;

        return this.uuid.equals(other.uuid);
    }

    @Override
    public int hashCode() {
        int result = 31 * uuid.hashCode();
        // The compound assignment narrows the long to an int, keeping its low 32 bits. For
        // example, a timestamp of 2^32+5 folds to (2^32+5) ^ 1 = 2^32+4, which narrows to 4.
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
