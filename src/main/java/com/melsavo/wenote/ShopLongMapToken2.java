/*
 * A Gson type token that captures EnumMap<Shop, Long> and holds no other state.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

final class ShopLongMapToken2 extends TypeToken<EnumMap<Shop, Long>> {}
