/*
 * A Gson type token that captures the full generic type EnumMap<ColorPickerDialogFragment.Type,
 * List<Integer>>, including the nested list element type, and also keeps a WeNoteOptions
 * reference.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.color.ColorPickerDialogFragment;

import java.util.EnumMap;
import java.util.List;

class ColorListMapToken extends TypeToken<EnumMap<ColorPickerDialogFragment.Type, List<Integer>>> {

    final WeNoteOptions owner;

    ColorListMapToken(WeNoteOptions settings) {
        owner = settings;
    }

}
