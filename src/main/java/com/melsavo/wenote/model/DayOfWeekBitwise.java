/*
 * Keeps a set of weekdays as a seven-bit mask in an immutable value. on() and off() never change
 * this instance. Each builds a new one, so every result goes through the constructor's range
 * check. isOn() and isOff() test one bit. Equality, hash and the parcel form all rest on the
 * single int.
 */
package com.melsavo.wenote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.melsavo.wenote.ObjectUtils;

import org.threeten.bp.DayOfWeek;

public class DayOfWeekBitwise implements Parcelable {
    /**
     * Mask 0 means no day is set, so isOff() is true for every day.
     */
    public static final DayOfWeekBitwise NIL_DAY_OF_WEEK_BITWISE = new DayOfWeekBitwise(0);
    public static final Parcelable.Creator<DayOfWeekBitwise> CREATOR = new DayOfWeekBitwiseCreator();

    // One bit per day of week, with Monday at bit 0.
    public final int bitwise;

    public DayOfWeekBitwise(int bitwise) {
        this.bitwise = bitwise;
        // Only values 0 to 127, the seven low bits, pass this check. For example, 128 would need
        // an eighth bit.
        ObjectUtils.check(this.bitwise >= 0 && this.bitwise <= 127);
    }

    protected DayOfWeekBitwise(Parcel in) {
        bitwise = in.readInt();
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

        if (null == o || DayOfWeekBitwise.class != o.getClass()) {
            return false;
        }

        DayOfWeekBitwise other = (DayOfWeekBitwise)o;

        if (this.bitwise != other.bitwise) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The mask itself is the hash, which agrees with equals comparing only the mask.
        return this.bitwise;
    }

    public boolean isOff(DayOfWeek day) {
        // The bit index is the day's offset from MONDAY. A day whose getValue() is two above MONDAY's
        // gives 1 << 2 = 4. An offset above 6 makes on() fail the constructor's range check.
        int value = 1 << (day.getValue() - DayOfWeek.MONDAY.getValue());
        return (value & bitwise) == 0 ? true : false;
    }

    public boolean isOn(DayOfWeek day) {
        int value = 1 << (day.getValue() - DayOfWeek.MONDAY.getValue());
        return (value & bitwise) != 0 ? true : false;
    }

    public DayOfWeekBitwise off(DayOfWeek day) {
        int value = 1 << (day.getValue() - DayOfWeek.MONDAY.getValue());
        // For example, mask 5 (bits 0 and 2) with the day two above Monday gives 5 & ~4 = 1.
        // Clearing a bit that is already clear returns an equal value.
        int newValue = bitwise & ~value;
        return new DayOfWeekBitwise(newValue);
    }

    public DayOfWeekBitwise on(DayOfWeek day) {
        int value = 1 << (day.getValue() - DayOfWeek.MONDAY.getValue());
        // For example, mask 1 with the day two above Monday gives 1 | 4 = 5. Setting a bit that is
        // already set returns an equal value.
        int newValue = bitwise | value;
        return new DayOfWeekBitwise(newValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the mask is written, which is the one int the Parcel constructor reads back.
        dest.writeInt(bitwise);
    }
}
