package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of screen a theme style is picked for. ThemeUtils.getThemeStyle maps a ThemeType and a
 * Theme to the style resource.
 */
public enum ThemeType implements Parcelable {
    Main,
    TransparentStatusBar,
    Preference,
    Search,
    Matisse;

    public static final Parcelable.Creator<ThemeType> CREATOR = new ThemeTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
