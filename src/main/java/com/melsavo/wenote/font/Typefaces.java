package com.melsavo.wenote.font;

import android.graphics.Typeface;

import com.melsavo.wenote.ObjectUtils;
import com.melsavo.wenote.WeNoteOptions;

public class Typefaces {

    /**
     * Returns the regular face for the current font option. Any other font type gives null, so
     * callers must handle null. A null option throws NullPointerException at the switch.
     */
    public static Typeface getRegularTypeface() {
        FontType fontType = WeNoteOptions.INSTANCE.getFontType();
        switch (fontType) {
            case NotoSans:
                return ObjectUtils.robotoRegular;
            case SlabSerif:
                return ObjectUtils.robotoSlabRegular;
            default:
                return null;
        }
    }

    public static Typeface getBoldTypeface() {
        FontType fontType = WeNoteOptions.INSTANCE.getFontType();
        switch (fontType) {
            case NotoSans:
                return ObjectUtils.notoSansRegular;
            case SlabSerif:
                return ObjectUtils.robotoCondensedRegular;
            default:
                return null;
        }
    }

    public static Typeface getItalicTypeface() {
        FontType fontType = WeNoteOptions.INSTANCE.getFontType();
        switch (fontType) {
            case NotoSans:
                return ObjectUtils.notoSansSemiBold;
            case SlabSerif:
                return ObjectUtils.robotoCondensedBold;
            default:
                return null;
        }
    }

    /**
     * Title of a note card, in the same face as the title field of the editor.
     */
    public static Typeface getTitleTypeface() {
        return getBoldTypeface();
    }

    /**
     * Body of a note card, in the same face as the body of the editor.
     */
    public static Typeface getBodyTypeface() {
        return getRegularTypeface();
    }
}
