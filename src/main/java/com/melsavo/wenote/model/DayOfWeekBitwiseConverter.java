/*
 * Converts between a DayOfWeekBitwise and the plain int it wraps, in both directions.
 */
package com.melsavo.wenote.model;

public class DayOfWeekBitwiseConverter {
    public static int getBitwiseValue(DayOfWeekBitwise bitwise) {
        return bitwise.bitwise;
    }

    public static DayOfWeekBitwise createDayOfWeekBitwise(int bitwise) {
        return new DayOfWeekBitwise(bitwise);
    }
}
