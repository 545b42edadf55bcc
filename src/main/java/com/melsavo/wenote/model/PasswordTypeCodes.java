/*
 * Maps each Password.Type to its integer code and back, with the reverse table filled once at
 * class load from every constant.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

public class PasswordTypeCodes {
    private static final SparseArray<Password.Type> typesByCode = new SparseArray<>();

    static {
        for (Password.Type type : Password.Type.values()) {
            typesByCode.put(type.code, type);
        }
    }

    public static int getCode(Password.Type type) {
        return type.code;
    }

    public static Password.Type getPasswordType(int code) {
        // Returns null when no constant has this code.
        return typesByCode.get(code);
    }
}
