// Stand-in for React Native's JavaOnlyMap: a map on a plain Java LinkedHashMap (numbers are held as Double, as JS has them).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> backing = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    final Map<String, Object> backing() {
        return backing;
    }

    public static JavaOnlyMap of(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // An odd trailing key is dropped here, while React Native's JavaOnlyMap.of throws
        // IllegalArgumentException. Values also pass through toJs, where React Native only turns
        // numbers into Double.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.backing.put((String) keysAndValues[i], JavaOnlyArray.toJs(keysAndValues[i + 1]));
        }
        return map;
    }

    @Override
    public boolean hasKey(String name) {
        return backing.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return backing.get(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) backing.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) backing.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) backing.get(name)).intValue();
    }

    @Override
    public long getLong(String name) {
        return ((Number) backing.get(name)).longValue();
    }

    @Nullable
    @Override
    public String getString(String name) {
        return (String) backing.get(name);
    }

    @Nullable
    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) backing.get(name);
    }

    @Nullable
    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) backing.get(name);
    }

    @Override
    public ReadableType getType(String name) {
        return JavaOnlyArray.typeOf(backing.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = backing.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    /**
     * Nested maps and arrays are turned into Java maps and lists here. React Native's
     * JavaOnlyMap.toHashMap only copies the backing map.
     */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : backing.entrySet()) {
            map.put(e.getKey(), JavaOnlyArray.toJava(e.getValue()));
        }
        return map;
    }

    @Override
    public void putNull(String key) {
        backing.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        backing.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        backing.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        backing.put(key, (double) value);
    }

    @Override
    public void putLong(String key, long value) {
        backing.put(key, (double) value);
    }

    @Override
    public void putString(String key, @Nullable String value) {
        backing.put(key, value);
    }

    @Override
    public void putArray(String key, @Nullable ReadableArray value) {
        backing.put(key, value);
    }

    @Override
    public void putMap(String key, @Nullable ReadableMap value) {
        backing.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        ReadableMapKeySetIterator it = source.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            backing.put(key, JavaOnlyArray.toJs(source.toHashMap().get(key)));
        }
    }

    @Override
    public WritableMap copy() {
        JavaOnlyMap copy = new WritableNativeMap();
        copy.merge(this);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyMap && backing.equals(((JavaOnlyMap) o).backing);
    }

    @Override
    public int hashCode() {
        return backing.hashCode();
    }

    /** The map as JSON, the form in which JS receives it. */
    @Override
    public String toString() {
        // React Native's JavaOnlyMap.toString gives the backing map's toString instead of JSON.
        return JavaOnlyArray.json(this);
    }
}
