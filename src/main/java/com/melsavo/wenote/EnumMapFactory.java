/*
 * Gson instance creator that builds empty EnumMaps for one fixed key enum class.
 */
package com.melsavo.wenote;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.EnumMap;

public class EnumMapFactory<K extends Enum<K>, V> implements InstanceCreator<EnumMap<K, V>> {

    private final Class<K> keyClass;

    public EnumMapFactory(Class<K> keyClass) {
        this.keyClass = keyClass;
    }

    @Override
    public EnumMap<K, V> createInstance(Type type) {
        // EnumMap needs its key class at construction, and erasure hides it, so the stored class
        // is used and the type argument is ignored.
        return new EnumMap<>(keyClass);
    }
}
