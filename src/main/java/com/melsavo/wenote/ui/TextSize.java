package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The text size option. ThemeUtils turns it into sp values for titles, lists, notes and the
 * editor.
 */
public enum TextSize implements Parcelable {
    VerySmall(0),
    Small(1),
    Medium(2),
    Large(3),
    VeryLarge(4);

    public static final Parcelable.Creator<TextSize> CREATOR = new TextSizeCreator();

    /**
     * Stored in the database (note_list_config.text_size) through TextSizeCodes. It is kept
     * separate from ordinal(), so it must not change once written.
     */
    public final int code;

    TextSize(int code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // TextSizeCreator reads the name back with valueOf.
        dest.writeString(this.name());
    }
}
