/*
 * Parcelable creator that rebuilds an Attachment from a Parcel through its Parcel constructor and
 * allocates typed Attachment arrays.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentCreator implements Parcelable.Creator<Attachment> {

    @Override
    public Attachment createFromParcel(Parcel pc) {
        return new Attachment(pc);
    }

    @Override
    public Attachment[] newArray(int i) {
        return new Attachment[i];
    }
}
