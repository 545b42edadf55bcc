package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;

/**
 * The concrete type argument stays in the class signature, where reflection can read it.
 */
class ColorIntegerMapToken extends a_2<EnumMap<ColorPickerDialogFragment.Type, Integer>> {

    final Settings owner;

    ColorIntegerMapToken(Settings settings) {
        owner = settings;
    }
}
