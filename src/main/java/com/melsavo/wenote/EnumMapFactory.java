package com.melsavo.wenote;

import b.d.d.s;

import java.lang.reflect.Type;
import java.util.EnumMap;

public class EnumMapFactory<K extends Enum<K>, V> implements s<EnumMap<K, V>> {

    private final Class<K> keyClass;

    public EnumMapFactory(Class<K> keyClass) {
        this.keyClass = keyClass;
    }

    @Override
    public EnumMap<K, V> a(Type type) {
        return new EnumMap<>(keyClass);
    }
}
