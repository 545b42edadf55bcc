/*
 * Enum of the ways a repeating reminder can end. Each constant carries a label string and a
 * drop-down string, and is made parcelable by writing its name.
 */
package com.melsavo.wenote.reminder;

import android.os.Parcel;
import android.os.Parcelable;

import com.milo.postNotes.R;

public enum End implements Parcelable {
    // The ordering affects the position in repeat spinner
    Forever(R.string.forever, R.string.forever),
    Until(R.string.until, R.string.until_a_date);

    public final int stringResourceId;
    public final int dropDownStringResourceId;

    End(int stringResourceId, int dropDownStringResourceId) {
        this.stringResourceId = stringResourceId;
        this.dropDownStringResourceId = dropDownStringResourceId;
    }

    public static final Creator<End> CREATOR = new EndCreator();

    @Override public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name rather than the ordinal, so reordering constants for the spinner does
        // not change what a parcel holds.
        dest.writeString(name());
    }
}
