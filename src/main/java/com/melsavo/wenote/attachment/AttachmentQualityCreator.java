/*
 * Rebuilds an AttachmentQuality from the constant name written by writeToParcel; a name that
 * matches no constant makes valueOf throw.
 */
package com.melsavo.wenote.attachment;

import android.os.Parcel;
import android.os.Parcelable;

final class AttachmentQualityCreator implements Parcelable.Creator<AttachmentQuality>
{
    @Override
    public AttachmentQuality createFromParcel(Parcel parcel)
    {
        return AttachmentQuality.valueOf(parcel.readString());
    }

    @Override
    public AttachmentQuality[] newArray(int i)
    {
        return new AttachmentQuality[i];
    }
}
