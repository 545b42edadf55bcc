package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

/**
 * Concrete subclass, so EnumMap<Shop, Long> stays recorded in its generic superclass at run time.
 */
class ShopLongMapToken extends a_2<EnumMap<Shop, Long>> {
    final WeNoteOptions owner;

    ShopLongMapToken(WeNoteOptions owner) {
        super();
        this.owner = owner;
    }
}
