/*
 * Parcelable value holding a message type, the string resource id of its text, and a visibility
 * flag. Both the parcel format and the Parcel constructor use the order type, resource id, visible
 * byte. equals and hashCode cover all three fields.
 */
package com.melsavo.wenote.message;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageInfo implements Parcelable {

    public static final Creator<MessageInfo> CREATOR = new MessageInfoCreator();
    private Type type;
    private int messageRes;
    private boolean visible;

    public MessageInfo(Type type, int messageRes, boolean visible) {
        this.type = type;
        this.messageRes = messageRes;
        this.visible = visible;
    }

    protected MessageInfo(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so the two must change
        // together.
        type = in.readParcelable(Type.class.getClassLoader());
        messageRes = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        visible = in.readByte() != 0;
    }

    /**
     * All fields are an enum or primitives, so the copy shares no mutable state with this object.
     */
    public MessageInfo copy() {
        return new MessageInfo(type, messageRes, visible);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

        MessageInfo that = (MessageInfo) o;

        if (messageRes != that.messageRes) return false;
        if (visible != that.visible) return false;
        // Enum constants are singletons, so identity comparison is correct here.
        if (type != that.type) return false;

        return true;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public Type getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + messageRes;
        result = 31 * result + (visible ? 1 : 0);
        return result;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setMessageRes(int messageRes) {
        this.messageRes = messageRes;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(type, flags);
        dest.writeInt(messageRes);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    public enum Type implements Parcelable {
        Sync, Backup, Trash, None;
        public static final Creator<Type> CREATOR = new TypeCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written by name and read back through valueOf in TypeCreator, so renaming a constant
            // breaks reading older parcels.
            dest.writeString(name());
        }
    }
}
