/*
 * Gson type token for an EnumMap from Shop to Long, which also holds the WeNoteOptions passed at
 * construction.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

class ShopLongMapToken extends TypeToken<EnumMap<Shop, Long>> {
    final WeNoteOptions owner;

    ShopLongMapToken(WeNoteOptions owner) {
        super();
        this.owner = owner;
    }
}
