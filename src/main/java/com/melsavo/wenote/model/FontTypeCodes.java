/*
 * Maps each FontType to its integer code and back; the reverse table is built once at class load
 * from every constant.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import com.melsavo.wenote.font.FontType;

public class FontTypeCodes {
    private static final SparseArray<FontType> typesByCode = new SparseArray<>();

    static {
        for (FontType type : FontType.values()) {
            typesByCode.put(type.code, type);
        }
    }

    public static int getCode(FontType type) {
        return type.code;
    }

    public static FontType getFontType(int code) {
        // A code that no FontType carries gives null.
        return typesByCode.get(code);
    }
}
