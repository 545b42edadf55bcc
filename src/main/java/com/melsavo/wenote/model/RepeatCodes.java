/*
 * Maps Repeat to its int code and back. The reverse table is filled once, in the static block,
 * from every value.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import com.melsavo.wenote.reminder.Repeat;

public class RepeatCodes {
    private static final SparseArray<Repeat> repeatsByCode = new SparseArray<>();

    static {
        for (Repeat item : Repeat.values()) {
            // A repeated code overwrites the earlier entry.
            repeatsByCode.put(item.code, item);
        }
    }

    public static int repeatToCode(Repeat repeat) {
        return repeat.code;
    }

    public static Repeat repeatFromCode(int code) {
        // An unknown code gives null.
        return repeatsByCode.get(code);
    }
}
