package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

/**
 * Concrete subclass, so EnumMap<Shop, Boolean> stays recorded in its generic superclass at run
 * time.
 */
final class ShopBooleanMapToken extends a_2<EnumMap<Shop, Boolean>> {
}
