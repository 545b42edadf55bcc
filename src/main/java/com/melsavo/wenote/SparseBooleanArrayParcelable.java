/*
 * Lets a sparse map from int keys to booleans, such as which positions are selected, travel
 * through a Parcel: writeToParcel flattens it into a size, then a key array, then a value array,
 * and the Parcel constructor reads them back in that order and puts each pair again.
 */
package com.melsavo.wenote;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A SparseBooleanArray that can go into a Bundle, so a selection survives recreation.
 */
public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {
    public static final Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR = new SparseBooleanArrayParcelableCreator();

    public SparseBooleanArrayParcelable() {
        super();
    }

    /**
     * Reads what writeToParcel wrote: the size, then the keys, then the values.
     */
    public SparseBooleanArrayParcelable(Parcel source) {
        super();
        int size = source.readInt();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];
        // readIntArray and readBooleanArray fill arrays that must already have the written length,
        // which is why the size is read first and both arrays are allocated from it; an empty
        // array writes 0 and reads back empty.
        source.readIntArray(keys);
        source.readBooleanArray(values);
        for (int i = 0; i < size; ++i) {
            put(keys[i], values[i]);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = size();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];
        for (int i = 0; i < size; ++i) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }
        dest.writeInt(size);
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }
}
