/*
 * Maps Reminder.Type to its int code and back. The static block fills the reverse table once, from
 * every constant's code.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import com.melsavo.wenote.reminder.Reminder;

public class ReminderTypeCodes {
    private static final SparseArray<Reminder.Type> reminderTypesByCode = new SparseArray<>();

    static {
        for (Reminder.Type item : Reminder.Type.values()) {
            // If two constants share a code, put() keeps the later one.
            reminderTypesByCode.put(item.code, item);
        }
    }

    public static int reminderTypeToCode(Reminder.Type type) {
        return type.code;
    }

    public static Reminder.Type reminderTypeFromCode(int code) {
        // SparseArray.get gives null for a code that no constant has.
        return reminderTypesByCode.get(code);
    }
}
