/*
 * Maps TabInfo.Type numeric codes back to constants through a SparseArray filled once at class
 * load. getTypeByCode returns null for a code that no constant uses.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TabInfoTypeCodes {
    private static final SparseArray<TabInfo.Type> typeByCode = new SparseArray<>();

    static {
        for(TabInfo.Type type: TabInfo.Type.values()) {
            typeByCode.put(type.code, type);
        }
    }

    public static int getTypeCode(@NonNull TabInfo.Type type) {
        return type.code;
    }

    @Nullable
    public static TabInfo.Type getTypeByCode(int code) {
        return typeByCode.get(code);
    }
}
