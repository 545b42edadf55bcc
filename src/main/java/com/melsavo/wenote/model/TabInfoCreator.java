package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TabInfoCreator implements Parcelable.Creator<TabInfo> {
    @Override
    public TabInfo createFromParcel(Parcel in) {
        // Delegates to the TabInfo Parcel constructor, which reads the fields in writeToParcel
        // order.
        return new TabInfo(in);
    }

    @Override
    public TabInfo[] newArray(int size) {
        return new TabInfo[size];
    }
}
