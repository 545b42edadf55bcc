/*
 * Rebuilds a FontType from a parcel by reading its constant name. The writer must have written
 * name(), since valueOf throws IllegalArgumentException on any other string.
 */
package com.melsavo.wenote.font;

import android.os.Parcel;
import android.os.Parcelable;

final class FontTypeCreator implements Parcelable.Creator<FontType> {

    @Override
    public FontType createFromParcel(Parcel source) {
        return FontType.valueOf(source.readString());
    }

    @Override
    public FontType[] newArray(int size) {
        return new FontType[size];
    }
}
