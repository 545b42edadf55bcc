/*
 * Four attachment quality levels, each carrying a label and a description string resource for
 * display. A level is parceled as its constant name, and AttachmentQualityCreator rebuilds it with
 * valueOf, so renaming a constant stops earlier parcels from being read.
 * AttachmentQualityDialogFragment maps list positions to declaration order, so reordering the
 * constants changes what each row means.
 */
package com.melsavo.wenote.attachment;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

public enum AttachmentQuality implements Parcelable
{
    Good(R.string.good, R.string.good_description),
    Great(R.string.great, R.string.great_description),
    Excellent(R.string.excellent, R.string.excellent_description),
    Original(R.string.original, R.string.original_description)
    ;

    public static final Parcelable.Creator<AttachmentQuality> CREATOR = new AttachmentQualityCreator();

    public final int stringResourceId;
    public final int descriptionStringResourceId;

    AttachmentQuality(int stringResourceId, int descriptionStringResourceId)
    {
        this.stringResourceId = stringResourceId;
        this.descriptionStringResourceId = descriptionStringResourceId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(name());
    }
}
