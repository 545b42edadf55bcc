/*
 * Holds an immutable start/end pair that is compared by value and parcelled as two ints.
 * FocusedCreator rebuilds it through the Parcel constructor, which must read start and then end,
 * the order writeToParcel writes them.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class Focused implements Parcelable
{
    public final int start;
    public final int end;

    private Focused(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    protected Focused(Parcel in)
    {
        start = in.readInt();
        end = in.readInt();
    }

    public static Focused newInstance(int start, int end)
    {
        return new Focused(start, end);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null || Focused.class != obj.getClass())
            return false;

        Focused focused = (Focused) obj;
        if (start != focused.start)
            return false;

        if (end != focused.end)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses both fields, as equals does; start 2 and end 5 give 31*2+5 = 67.
        int result = start;
        result = 31 * result + end;

        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(start);
        dest.writeInt(end);
    }

    public static final Creator<Focused> CREATOR = new FocusedCreator();
}
