/*
 * Gson type token that keeps the full generic type, an EnumMap from ColorPickerDialogFragment.Type
 * to lists of integers, past erasure.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;
import java.util.List;

final class ColorTypeIntegerListMapToken extends TypeToken<EnumMap<ColorPickerDialogFragment.Type, List<Integer>>> {
}
