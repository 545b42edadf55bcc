/*
 * Rebuilds a NoteSection.Type from a Parcel by reading a string and looking it up as the
 * constant's name. The writer must therefore write name(). An unknown string makes valueOf throw.
 */
package com.melsavo.wenote.note;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteSectionTypeCreator implements Parcelable.Creator<NoteSection.Type>
{
    @Override
    public NoteSection.Type createFromParcel(Parcel source)
    {
        return NoteSection.Type.valueOf(source.readString());
    }

    @Override
    public NoteSection.Type[] newArray(int size)
    {
        return new NoteSection.Type[size];
    }

}
