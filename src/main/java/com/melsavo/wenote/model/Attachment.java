/*
 * Mutable Parcelable record of a note attachment: row id, file path, name, pixel width and height,
 * byte size, kind, MIME type and owning note id. copy builds a new instance field by field, and
 * the static copy does the same for each element of a list. equals compares every field, while
 * equalsForBackup leaves out path, so the same attachment stored at a different path still
 * matches. hashCode uses all fields, which makes it consistent with equals but not with
 * equalsForBackup.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Attachment implements Parcelable {

    public static final Creator<Attachment> CREATOR = new AttachmentCreator();
    private long id;
    private String path;
    private String name;
    private int width;
    private int height;
    private long size;
    private Type type;
    private String mimeType;
    private long plainNoteId;

    public Attachment() {

    }

    /**
     * Reads happen in the same order as writeToParcel writes, and the two must stay in step.
     */
    protected Attachment(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        type = in.readParcelable(Type.class.getClassLoader());
        mimeType = in.readString();
        plainNoteId = in.readLong();
    }

    /**
     * The list and its elements must be non-null. An empty input gives a new empty ArrayList.
     */
    public static List<Attachment> copy(List<Attachment> attachments) {

        List<Attachment> result = new ArrayList<>();
        for (Attachment attachment : attachments) {
            result.add(attachment.copy());
        }

        return result;
    }

    /**
     * The strings are immutable and type is an enum, so sharing these references still leaves the
     * copy independent.
     */
    public Attachment copy() {
        Attachment attachment = new Attachment();
        attachment.id = id;
        attachment.path = path;
        attachment.name = name;
        attachment.width = width;
        attachment.height = height;
        attachment.size = size;
        attachment.type = type;
        attachment.mimeType = mimeType;
        attachment.plainNoteId = plainNoteId;
        return attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        if (id != that.id) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (size != that.size) return false;
        if (plainNoteId != that.plainNoteId) return false;
        if (path != null ? !path.equals(that.path) : that.path != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != that.type) return false;
        return mimeType != null ? mimeType.equals(that.mimeType) : that.mimeType == null;
    }

    /**
     * Matches equals except that path is skipped, so two attachments differing only in storage
     * path count as equal here.
     */
    public boolean equalsForBackup(Object o) {
        if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        if (id != that.id) return false;
        if (width != that.width) return false;
        if (height != that.height) return false;
        if (size != that.size) return false;
        if (plainNoteId != that.plainNoteId) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (type != that.type) return false;
        return mimeType != null ? mimeType.equals(that.mimeType) : that.mimeType == null;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getPlainNoteId() {
        return plainNoteId;
    }

    public long getSize() {
        return size;
    }

    public Type getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // XOR with the upper half folds the long into an int. For example, id = 1L << 32 gives 1 ^
        // (1L << 32), which casts to 1.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (int) (plainNoteId ^ (plainNoteId >>> 32));
        return result;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPlainNoteId(long plainNoteId) {
        this.plainNoteId = plainNoteId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeParcelable(type, flags);
        dest.writeString(mimeType);
        dest.writeLong(plainNoteId);
    }

    public enum Type implements Parcelable {
        /**
         * code is a fixed int per constant, separate from the ordinal. The parcel form uses the
         * name instead.
         */
        Image(0), Photo(1), Drawing(2);
        public static final Creator<Type> CREATOR = new AttachmentTypeCreator();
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
            // The constant is written as its name, not as code or ordinal, so the reading side
            // must map names.
            dest.writeString(name());
        }
    }
}
