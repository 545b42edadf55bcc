package com.melsavo.wenote;

import b.d.d.c.a_2;

import java.util.EnumMap;

/**
 * The concrete type argument stays in the class signature, where reflection can read it.
 */
class LayoutMapOwnedToken extends a_2<EnumMap<LayoutType, Layout>> {

    final Settings owner;

    LayoutMapOwnedToken(Settings settings) {
        owner = settings;
    }
}
