/*
 * Maps SortInfo to its int code and back. The static block fills the reverse table once, from
 * every value.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import com.melsavo.wenote.SortInfo;

public class SortInfoCodes {
    private static final SparseArray<SortInfo> sortInfosByCode = new SparseArray<>();

    static {
        for (SortInfo item : SortInfo.values()) {
            // When two values share a code, the later one wins.
            sortInfosByCode.put(item.code, item);
        }
    }

    public static int sortInfoToCode(SortInfo sortInfo) {
        return sortInfo.code;
    }

    public static SortInfo sortInfoFromCode(int code) {
        // Gives null for a code that no SortInfo value has.
        return sortInfosByCode.get(code);
    }
}
