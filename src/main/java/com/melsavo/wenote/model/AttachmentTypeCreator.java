/*
 * Rebuilds an Attachment.Type from a Parcel by reading the constant's name as a string and
 * resolving it with Enum.valueOf.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentTypeCreator implements Parcelable.Creator<Attachment.Type> {

    @Override
    public Attachment.Type createFromParcel(Parcel pc) {
        return Attachment.Type.valueOf(pc.readString());
    }

    @Override
    public Attachment.Type[] newArray(int i) {
        return new Attachment.Type[i];
    }
}
