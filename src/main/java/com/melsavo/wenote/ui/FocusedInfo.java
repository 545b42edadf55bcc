/*
 * Records where focus sits as a Type, an int position and a Focused range, all parcelled together.
 * The nested Type enum parcels itself by name. Instances come from newInstance, while
 * FocusedInfoCreator uses the Parcel constructor.
 */
package com.melsavo.wenote.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FocusedInfo implements Parcelable
{
    public final Type type;
    public final int position;
    public final Focused focused;

    protected FocusedInfo(Parcel in)
    {
        // Reads in the same order writeToParcel writes: type, position, focused. Changing one side
        // without the other breaks restoration.
        type = in.readParcelable(Type.class.getClassLoader());
        position = in.readInt();
        focused = in.readParcelable(Focused.class.getClassLoader());
    }

    private FocusedInfo(Type type, int position, Focused focused)
    {
        this.type = type;
        this.position = position;
        this.focused = focused;
    }

    public static FocusedInfo newInstance(Type type, int position, Focused focused)
    {
        return new FocusedInfo(type, position, focused);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(type, flags);
        dest.writeInt(position);
        dest.writeParcelable(focused, flags);
    }

    public static final Creator<FocusedInfo> CREATOR = new FocusedInfoCreator();

    public enum Type implements Parcelable
    {
        UncheckedSection,
        CheckedSection,
        Title,
        EditTextSection;

        public static final Parcelable.Creator<Type> CREATOR = new FocusedInfoTypeCreator();

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Only the constant name is written, so FocusedInfoTypeCreator maps it back with
            // valueOf, and renaming a constant breaks parcels already stored.
            dest.writeString(name());
        }
    }
}
