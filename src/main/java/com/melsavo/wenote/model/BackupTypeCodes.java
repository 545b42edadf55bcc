/*
 * Maps each Backup.Type to its integer code and back, with the reverse table filled once at class
 * load from every constant.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

public class BackupTypeCodes {
    private static final SparseArray<Backup.Type> typesByCode = new SparseArray<>();

    static {
        for (Backup.Type type : Backup.Type.values()) {
            typesByCode.put(type.code, type);
        }
    }

    public static int getCode(Backup.Type type) {
        return type.code;
    }

    public static Backup.Type getType(int code) {
        // Returns null when no constant has this code.
        return typesByCode.get(code);
    }
}
