/*
 * A Gson type token that captures EnumMap<LayoutType, Layout> and holds no other state.
 */
package com.melsavo.wenote;

import com.google.gson.reflect.TypeToken;

import java.util.EnumMap;

final class LayoutMapToken extends TypeToken<EnumMap<LayoutType, Layout>> {}
