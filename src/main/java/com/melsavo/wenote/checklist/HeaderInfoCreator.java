/*
 * Lets Android rebuild HeaderInfo objects from a Parcel through the protected constructor, and
 * create typed arrays of them.
 */
package com.melsavo.wenote.checklist;

import android.os.Parcel;
import android.os.Parcelable;

final class HeaderInfoCreator implements Parcelable.Creator<HeaderInfo>
{
    @Override
    public HeaderInfo createFromParcel(Parcel source)
    {
        return new HeaderInfo(source);
    }

    @Override
    public HeaderInfo[] newArray(int size)
    {
        return new HeaderInfo[size];
    }
}
