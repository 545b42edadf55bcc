package com.melsavo.wenote.font;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The font option. Typefaces picks the faces for each type.
 */
public enum FontType implements Parcelable {
    NotoSans(0),
    SlabSerif(1);

    public static final Parcelable.Creator<FontType> CREATOR = new FontTypeCreator();

    /**
     * Stored in the database (note_list_config.font_type) through FontTypeCodes. It is kept
     * separate from ordinal(), so it must not change once written.
     */
    public final int code;

    FontType(int code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // FontTypeCreator reads the name back with valueOf.
        dest.writeString(this.name());
    }
}
