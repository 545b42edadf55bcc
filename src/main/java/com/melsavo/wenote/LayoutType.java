package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each kind of note list keeps its own Layout choice in WeNoteOptions: All for the ordinary note
 * lists, Calendar for the notes under the calendar.
 */
public enum LayoutType implements Parcelable {
    All,
    Calendar;

    public static final Parcelable.Creator<LayoutType> CREATOR = new LayoutTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is also the key stored in the layout map of WeNoteOptions.
        dest.writeString(this.name());
    }
}
