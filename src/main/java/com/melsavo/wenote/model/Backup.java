/*
 * Parcelable record of one backup: database id, auto or manual type, item count, byte size,
 * timestamp, and a uuid fixed at construction. The four-argument constructor creates the uuid
 * through ObjectUtils.newUuid, and the five-argument one accepts a given uuid, which copy relies
 * on. id is not a constructor argument and is set separately. equals and hashCode cover every
 * field.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

public class Backup implements Parcelable {
    public static final Creator<Backup> CREATOR = new BackupCreator();
    /**
     * Being final with no setter, the uuid can be set only by a constructor.
     */
    private final String uuid;
    private long id;
    private Type type;
    private int count;
    private long size;
    private long timestamp;

    public Backup(Type type, int count, long size, long timestamp) {
        this(type, count, size, timestamp, ObjectUtils.newUuid());
    }

    /**
     * The inner braces are a plain block and have no effect on construction.
     */
    public Backup(Type type, int count, long size, long timestamp, String uuid) {
        {
            this.type = type;
            this.count = count;
            this.size = size;
            this.timestamp = timestamp;
            this.uuid = uuid;
        }
    }

    /**
     * The read order must match writeToParcel exactly, with uuid last.
     */
    protected Backup(Parcel in) {
        id = in.readLong();
        type = in.readParcelable(Type.class.getClassLoader());
        count = in.readInt();
        size = in.readLong();
        timestamp = in.readLong();
        uuid = in.readString();
    }

    public static List<Backup> copy(List<Backup> backups) {

        List<Backup> result = new ArrayList<>();
        for (Backup backup : backups) {
            result.add(backup.copy());
        }

        return result;
    }

    /**
     * The existing uuid is passed in so no new one is generated. id is copied separately because
     * no constructor takes it; without that step the copy would have id 0 and fail equals.
     */
    public Backup copy() {
        Backup backup = new Backup(type, count, size, timestamp, uuid);
        backup.id = id;
        return backup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
        Backup backup = (Backup) o;
        if (id != backup.id) return false;
        if (count != backup.count) return false;
        if (size != backup.size) return false;
        if (timestamp != backup.timestamp) return false;
        if (type != backup.type) return false;
        // The null-safe check lets two backups with null uuids still compare equal.
        return uuid != null ? uuid.equals(backup.uuid) : backup.uuid == null;
    }

    public int getCount() {
        return count;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Each long field is folded to an int by XOR with its upper 32 bits, then mixed in with
        // the factor 31.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (uuid != null ? uuid.hashCode() : 0);
        return result;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(type, flags);
        dest.writeInt(count);
        dest.writeLong(size);
        dest.writeLong(timestamp);
        dest.writeString(uuid);
    }

    public enum Type implements Parcelable {
        /**
         * code is a fixed int per constant, while the parcel form writes the name.
         */
        Auto(0), Manual(1);
        public static final Creator<Type> CREATOR = new BackupTypeCreator();
        public final int code;

        Type(int code) {
            this.code = code;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name());
        }
    }
}
