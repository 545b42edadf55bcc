/*
 * Lets Android rebuild Checklist objects from a Parcel through the protected constructor, and
 * create typed arrays of them.
 */
package com.melsavo.wenote.checklist;

import android.os.Parcel;
import android.os.Parcelable;

final class ChecklistCreator implements Parcelable.Creator<Checklist>
{
    @Override
    public Checklist createFromParcel(Parcel source)
    {
        return new Checklist(source);
    }

    @Override
    public Checklist[] newArray(int size)
    {
        return new Checklist[size];
    }
}
