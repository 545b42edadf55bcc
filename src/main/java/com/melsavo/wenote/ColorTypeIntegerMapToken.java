/*
 * Gson type token that keeps the full generic type, an EnumMap from ColorPickerDialogFragment.Type
 * to one integer.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;

final class ColorTypeIntegerMapToken extends TypeToken<EnumMap<ColorPickerDialogFragment.Type, Integer>> {
}
