package com.melsavo.wenote.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The icon colour of a theme that comes in two variants: White for the variant with white icons,
 * Black for its twin with black icons. A theme without a twin has None.
 */
public enum ThemeIcon implements Parcelable {
    White,
    Black,
    None;

    public static final Parcelable.Creator<ThemeIcon> CREATOR = new ThemeIconCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ThemeIconCreator reads the name back with valueOf.
        dest.writeString(this.name());
    }
}
