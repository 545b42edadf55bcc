/*
 * Names the subdirectories under the backup root, each constant carrying its folder name. get()
 * appends that name and a trailing separator to BackupUtils' root path. Parceling writes only the
 * constant's name.
 */
package com.melsavo.wenote.backup;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public enum BackupDirectory implements Parcelable {
    Database("database"),
    Attachment("attachment"),
    Recording("recording"),
    Export("export"),
    Import("import");

    public static final Creator<BackupDirectory> CREATOR
            = new BackupDirectoryCreator();

    public final String directory;

    BackupDirectory(String directory) {
        this.directory = directory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String get() {
        return BackupUtils.getBackupRootPath() + this.directory + File.separator;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(BackupDirectory.this.name());
    }
}
