package com.melsavo.wenote.billing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A paid feature of the app. BillingUtils maps each one to the Shop entry that unlocks it. It is
 * written to a parcel as name(), so renaming an entry changes what gets written.
 */
public enum Feature
        implements Parcelable {
    Theme,
    Recording,
    Color,
    NoteList;

    public static final Creator<Feature> CREATOR = new FeatureCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
