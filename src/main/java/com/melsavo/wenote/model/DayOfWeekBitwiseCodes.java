package com.melsavo.wenote.model;

/**
 * Same conversion as DayOfWeekBitwiseConverter, under the name the note loading callables use.
 */
public class DayOfWeekBitwiseCodes {
    /**
     * Always builds a new instance. A value outside 0..127 fails the DayOfWeekBitwise range
     * check.
     */
    public static DayOfWeekBitwise createDayOfWeekBitwise(int bitwise) {
        return DayOfWeekBitwiseConverter.createDayOfWeekBitwise(bitwise);
    }
}
