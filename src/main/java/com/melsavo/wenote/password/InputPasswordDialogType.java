package com.melsavo.wenote.password;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Why an unlock dialog was opened. PasswordUtils picks the dialog's prompt from it; Edit shows no
 * prompt. Written to a Parcel by name(), so renaming a constant breaks reading values that were
 * already parcelled.
 */
public enum InputPasswordDialogType implements Parcelable {
    Lock,
    Unlock,
    Edit,
    Share,
    RestoreBackup,
    ChangePassword;

    public static final Creator<InputPasswordDialogType> CREATOR = new InputPasswordDialogTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
