package com.melsavo.wenote.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;

/**
 * Colour state lists for switchable text rows. The list is the one ThemeUtils builds: the pressed
 * color while pressed, the normal color otherwise.
 */
public final class SwitchView {

    private SwitchView() {
    }

    public static ColorStateList createColorStateList(Resources resources, int normal, int pressed) {
        return ThemeUtils.createColorStateList(resources, normal, pressed);
    }
}
