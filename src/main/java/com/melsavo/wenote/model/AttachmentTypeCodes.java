/*
 * Maps each Attachment.Type to its integer code and back; the reverse table is filled once, at
 * class load, from every enum constant.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

public class AttachmentTypeCodes {
    private static final SparseArray<Attachment.Type> typesByCode = new SparseArray<>();

    static {
        for (Attachment.Type type : Attachment.Type.values()) {
            typesByCode.put(type.code, type);
        }
    }

    public static int getCode(Attachment.Type type) {
        return type.code;
    }

    public static Attachment.Type getType(int code) {
        // SparseArray.get gives null for a code no constant carries.
        return typesByCode.get(code);
    }
}
