package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fixed names of the scratch files that the camera and the recorder write into their
 * UserDataDirectory, before the result is copied under a new uuid name.
 */
public enum Filename implements Parcelable {
    Camera("camera.jpg"),
    // The recorder writes MPEG_4 with AAC, hence m4a.
    Mic("mic.m4a");

    public static final Parcelable.Creator<Filename> CREATOR = new FilenameCreator();

    public final String filename;

    Filename(String filename) {
        this.filename = filename;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
