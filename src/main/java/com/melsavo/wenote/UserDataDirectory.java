/*
 * Named subfolders for user data under the app's external files directory. Each constant keeps its
 * folder name, builds its full path on demand, and is parceled by constant name.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public enum UserDataDirectory implements Parcelable {
    Extract("extract"),
    Camera("camera"),
    Mic("mic"),
    Attachment("attachment"),
    Recording("recording"),
    RestoreAttachment("restore_attachment"),
    RestoreRecording("restore_recording");
    public final static Parcelable.Creator<UserDataDirectory> CREATOR = new UserDataDirectoryCreator();
    /**
     * The folder name only, without a parent path or a trailing separator.
     */
    public final String directory;
    UserDataDirectory(String directory) {
        this.directory = directory;
    }

    public String get() {
        // The base path is joined directly with no separator added between; for Camera, the base
        // is followed by "camera" and a separator.
        return ObjectUtils.getExternalFilesDirPath() + this.directory + File.separator;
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
