package com.melsavo.wenote.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MessageInfo through its Parcel constructor; newArray slots start null.
 */
final class MessageInfoCreator implements Parcelable.Creator<MessageInfo> {

    @Override
    public MessageInfo createFromParcel(Parcel in) {
        return new MessageInfo(in);
    }

    @Override
    public MessageInfo[] newArray(int size) {
        return new MessageInfo[size];
    }
}
