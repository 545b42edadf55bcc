/*
 * Rebuilds a MessageInfo.Type from the name written by writeToParcel; valueOf throws
 * IllegalArgumentException for an unknown name.
 */
package com.melsavo.wenote.message;

import android.os.Parcel;
import android.os.Parcelable;

final class TypeCreator implements Parcelable.Creator<MessageInfo.Type> {

    @Override
    public MessageInfo.Type createFromParcel(Parcel in) {
        return MessageInfo.Type.valueOf(in.readString());
    }

    @Override
    public MessageInfo.Type[] newArray(int size) {
        return new MessageInfo.Type[size];
    }
}
