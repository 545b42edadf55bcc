/*
 * Describes a recording attached to a plain note: its id, file path, name, length, size and owning
 * note id. It is a mutable bean that crosses Android Parcels. The instance copy and the list copy
 * give independent objects, so callers can edit without touching the source. A transient stableId
 * travels with copies but is never parcelled, hashed or compared. Two equality checks exist:
 * equals compares every persisted field, and equalsForBackup compares them all except the path.
 */
package com.melsavo.wenote.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Recording implements Parcelable {

    private long id;
    private String path;
    private String name;
    private long length;
    private long size;
    private long plainNoteId;

    public Recording() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. stableId is not read, so a recording
     * rebuilt from a parcel has stableId 0.
     */
    protected Recording(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        length = in.readLong();
        size = in.readLong();
        plainNoteId = in.readLong();
    }

    /**
     * Builds a new list of per-element copies, so editing a clone never changes the source. An
     * empty source gives an empty list, and a null element throws when recording.copy() is called
     * on it.
     */
    public static List<Recording> copy(@NonNull List<Recording> source) {
        List<Recording> clones = new ArrayList<>();

        for(Recording recording : source) {
            clones.add(recording.copy());
        }

        return clones;
    }

    @NonNull
    public Recording copy() {
        Recording clone = new Recording();
        clone.id = id;
        clone.path = path;
        clone.name = name;
        clone.length = length;
        clone.size = size;
        clone.plainNoteId = plainNoteId;
        // stableId is copied even though the parcel drops it, so in-memory copies keep the same
        // stable identity.
        clone.stableId = stableId;
        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // stableId is not compared.
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || Recording.class != o.getClass()) {
            return false;
        }

        Recording recording = (Recording) o;

        if(id != recording.id) {
            return false;
        }

        if(length != recording.length) {
            return false;
        }

        if(size != recording.size) {
            return false;
        }

        if(plainNoteId != recording.plainNoteId) {
            return false;
        }

        // Two null paths count as equal, and a null path never equals a non-null one.
        if(path != null ? !path.equals(recording.path) : recording.path != null) {
            return false;
        }
        return name != null ? name.equals(recording.name) : recording.name == null;
    }

    // Same as equals, but path is not compared either.
    public boolean equalsForBackup(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || Recording.class != o.getClass()) {
            return false;
        }

        Recording recording = (Recording) o;

        if(id != recording.id) {
            return false;
        }

        if(length != recording.length) {
            return false;
        }

        if(size != recording.size) {
            return false;
        }

        if(plainNoteId != recording.plainNoteId) {
            return false;
        }


        return name != null ? name.equals(recording.name) : recording.name == null;
    }

    public long getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    @SuppressLint("UnknownNullness")
    public String getPath() {
        return path;
    }

    public long getPlainNoteId() {
        return plainNoteId;
    }

    public long getSize() {
        return size;
    }

    /**
     * Uses the same six fields as equals, folding each long into an int by XORing its high and low
     * 32 bits.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (int) (length ^ (length >>> 32));
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (int) (plainNoteId ^ (plainNoteId >>> 32));
        return result;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SuppressLint("UnknownNullness")
    public void setPath(String path) {
        this.path = path;
    }

    public void setPlainNoteId(long plainNoteId) {
        this.plainNoteId = plainNoteId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Write order is id, path, name, length, size, plainNoteId, and it must stay in step with the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(length);
        dest.writeLong(size);
        dest.writeLong(plainNoteId);
    }

    public static final Creator<Recording> CREATOR = new RecordingCreator();

    /**
     * Not written by writeToParcel and ignored by equals and hashCode, so it can change without
     * changing equality.
     */
    private transient long stableId;

    public long getStableId() {
        return stableId;
    }

    public void setStableId(long stableId) {
        this.stableId = stableId;
    }
}
