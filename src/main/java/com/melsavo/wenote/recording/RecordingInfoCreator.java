/*
 * Parcelable creator that rebuilds RecordingInfo through its Parcel constructor and allocates
 * RecordingInfo arrays of the requested size.
 */
package com.melsavo.wenote.recording;

import android.os.Parcel;
import android.os.Parcelable;

final class RecordingInfoCreator implements Parcelable.Creator<RecordingInfo> {
    @Override
    public RecordingInfo createFromParcel(Parcel source) {
        return new RecordingInfo(source);
    }

    @Override
    public RecordingInfo[] newArray(int size) {
        return new RecordingInfo[size];
    }
}
