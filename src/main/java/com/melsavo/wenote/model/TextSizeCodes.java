/*
 * Maps TextSize numeric codes back to constants through a SparseArray built once at class load.
 * getTextSizeByCode returns null when no constant has the code, and for duplicate codes the last
 * one put wins.
 */
package com.melsavo.wenote.model;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsavo.wenote.ui.TextSize;

public class TextSizeCodes {
    private static final SparseArray<TextSize> sizeByCode = new SparseArray<>();

    static {
        for(TextSize size : TextSize.values()) {
            sizeByCode.put(size.code, size);
        }
    }

    public static int getTextSizeCode(@NonNull TextSize textSize) {
        return textSize.code;
    }

    @Nullable
    public static TextSize getTextSizeByCode(int code) {
        return sizeByCode.get(code);
    }
}
