/*
 * A Gson type token that captures EnumMap<Shop, Boolean> for parsing a per-Shop flag map, and also
 * keeps a WeNoteOptions reference.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

class ShopBooleanMapToken2 extends TypeToken<EnumMap<Shop, Boolean>> {

    final WeNoteOptions owner;

    ShopBooleanMapToken2(WeNoteOptions settings) {
        owner = settings;
    }
}
