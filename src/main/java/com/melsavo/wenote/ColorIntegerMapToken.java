/*
 * A Gson type token whose generic supertype records an EnumMap from ColorPickerDialogFragment.Type
 * to Integer, so that exact map type can be recovered when parsing; it also keeps a WeNoteOptions
 * reference.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;

class ColorIntegerMapToken extends TypeToken<EnumMap<ColorPickerDialogFragment.Type, Integer>> {

    final WeNoteOptions owner;

    ColorIntegerMapToken(WeNoteOptions settings) {
        owner = settings;
    }
}
