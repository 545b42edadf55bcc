package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;
import java.util.List;

/**
 * Concrete subclass, so the EnumMap of Type to List<Integer> stays in its generic superclass.
 */
final class ColorTypeIntegerListMapToken extends a_2<EnumMap<ColorPickerDialogFragment.Type, List<Integer>>> {
}
