package com.melsavo.wenote.model;

import com.melsavo.wenote.reminder.Repeat;

/**
 * Same code lookup as RepeatCodes, under the name the note loading callables use.
 */
public class ReminderRepeatCodes {
    public static Repeat repeatFromCode(int code) {
        // Returns null for a code that no Repeat constant uses.
        return RepeatCodes.repeatFromCode(code);
    }
}
