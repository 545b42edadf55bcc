/*
 * Maps each Layout to its integer code and back, with the reverse table filled once at class load
 * from every constant.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import com.melsavo.wenote.Layout;

public class LayoutCodes {
    private static final SparseArray<Layout> layoutsByCode = new SparseArray<>();

    static {
        for (Layout layout : Layout.values()) {
            layoutsByCode.put(layout.code, layout);
        }
    }

    public static int getCode(Layout layout) {
        return layout.code;
    }

    public static Layout getLayout(int code) {
        // Returns null for a code no Layout carries.
        return layoutsByCode.get(code);
    }
}
