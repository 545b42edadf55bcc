package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;

/**
 * Concrete subclass, so the EnumMap of Type to Integer stays in its generic superclass.
 */
final class ColorTypeIntegerMapToken extends a_2<EnumMap<ColorPickerDialogFragment.Type, Integer>> {
}
