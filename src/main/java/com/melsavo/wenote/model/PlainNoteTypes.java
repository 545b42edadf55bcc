/*
 * Maps between PlainNote.Type constants and their int code, using a table built once when the
 * class loads.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

public class PlainNoteTypes {

    private static final SparseArray<PlainNote.Type> typesByCode;

    static {
        typesByCode = new SparseArray<>();

        for (PlainNote.Type type : PlainNote.Type.values()) {
            typesByCode.put(type.code, type);
        }
    }

    public static int getCode(PlainNote.Type type) {
        return type.code;
    }

    public static PlainNote.Type getTypeByCode(int code) {
        // Returns null for a code that no constant has. If two constants shared a code, the one
        // later in values() would win.
        return typesByCode.get(code);
    }
}
