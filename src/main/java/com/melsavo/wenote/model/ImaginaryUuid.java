/*
 * Wraps one string, which may be null, as a Parcelable value. Equality and hash follow that
 * string, and two nulls count as equal. The parcel holds just the string. writeToParcel writes it,
 * and CREATOR reads it back through the private constructor.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImaginaryUuid implements Parcelable {
    public static final Parcelable.Creator<ImaginaryUuid> CREATOR = new ImaginaryUuidCreator();

    private final String uuid;

    private ImaginaryUuid(Parcel in) {
        uuid = in.readString();
    }

    public ImaginaryUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || ImaginaryUuid.class != o.getClass()) {
            return false;
        }

        ImaginaryUuid other = (ImaginaryUuid)o;

        // Two null uuids are equal. A null uuid never equals a non-null one.
        if (this.uuid != null) {
            return this.uuid.equals(other.uuid);
        } else {
            if (other.uuid != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        // Null maps to 0, so two equal null-holding objects share a hash.
        return (uuid != null) ? uuid.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
    }
}
