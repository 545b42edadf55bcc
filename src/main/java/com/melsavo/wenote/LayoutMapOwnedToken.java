/*
 * A Gson type token that captures EnumMap<LayoutType, Layout> and also keeps a WeNoteOptions
 * reference.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import java.util.EnumMap;

class LayoutMapOwnedToken extends TypeToken<EnumMap<LayoutType, Layout>> {

    final WeNoteOptions owner;

    LayoutMapOwnedToken(WeNoteOptions settings) {
        owner = settings;
    }
}
