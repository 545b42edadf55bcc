/*
 * Gson type token that keeps the full generic type, an EnumMap from Shop to Boolean.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import com.melsavo.wenote.billing.Shop;

import java.util.EnumMap;

final class ShopBooleanMapToken extends TypeToken<EnumMap<Shop, Boolean>> {
}
