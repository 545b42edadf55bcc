package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;
import java.util.List;

/**
 * The concrete type argument stays in the class signature, where reflection can read it.
 */
class ColorListMapToken extends a_2<EnumMap<ColorPickerDialogFragment.Type, List<Integer>>> {

    final Settings owner;

    ColorListMapToken(Settings settings) {
        owner = settings;
    }

}
