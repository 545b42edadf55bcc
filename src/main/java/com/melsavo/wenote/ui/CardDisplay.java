package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a Grid or CompactGrid card shows a note that has both body text and attachments: both (a
 * one-line text above the collage), only the text, or only the attachments.
 */
public enum CardDisplay implements Parcelable {
    TextAndAttachment,
    PreferText,
    PreferAttachment;

    public static final Parcelable.Creator<CardDisplay> CREATOR = new CardDisplayCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CardDisplayCreator reads exactly this one string back.
        dest.writeString(this.name());
    }
}
