/*
 * Rebuilds a Feature from a parcel by reading its constant name and resolving it with valueOf,
 * which throws for a name matching no constant.
 */
package com.melsavo.wenote.billing;

import android.os.Parcel;
import android.os.Parcelable;

final class FeatureCreator
        implements Parcelable.Creator<Feature> {
    @Override
    public Feature createFromParcel(Parcel in) {
        return Feature.valueOf(in.readString());
    }

    @Override
    public Feature[] newArray(int size) {
        return new Feature[size];
    }
}
