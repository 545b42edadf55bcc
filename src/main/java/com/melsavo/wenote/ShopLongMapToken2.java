package com.melsavo.wenote;

import b.d.d.c.a_2;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

/**
 * The concrete type argument stays in the class signature, where reflection can read it.
 */
final class ShopLongMapToken2 extends a_2<EnumMap<Shop, Long>> {}
