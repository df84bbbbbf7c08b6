// Stand-in for React Native's ReadableMap (a JS object handed to native code).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

/**
 * This has no getDynamic or getEntryIterator, unlike React Native's ReadableMap.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    boolean isNull(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    long getLong(String name);

    @Nullable
    String getString(String name);

    @Nullable
    ReadableArray getArray(String name);

    @Nullable
    ReadableMap getMap(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    HashMap<String, Object> toHashMap();
}
