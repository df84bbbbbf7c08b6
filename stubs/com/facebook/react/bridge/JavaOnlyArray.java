// Stand-in for React Native's JavaOnlyArray: an array on a plain Java ArrayList; also converts values between Java and JS form.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> backing = new ArrayList<>();

    public JavaOnlyArray() {
    }

    final void backingAdd(Object value) {
        backing.add(value);
    }

    /**
     * Each value passes through toJs, so numbers become Double and maps and lists become nested JS
     * maps and arrays. React Native's JavaOnlyArray.of keeps the values as given.
     */
    public static JavaOnlyArray of(Object... values) {
        JavaOnlyArray array = new JavaOnlyArray();
        for (Object value : values) {
            array.backing.add(toJs(value));
        }
        return array;
    }

    /** A Java value in the form JS holds it: numbers as Double, maps and lists as JS objects and arrays. */
    @SuppressWarnings("unchecked")
    static Object toJs(@Nullable Object value) {
        if (value instanceof Number && !(value instanceof Double)) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map && !(value instanceof ReadableMap)) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.backing().put(e.getKey(), toJs(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<Object>) value) {
                array.backingAdd(toJs(item));
            }
            return array;
        }
        if (value instanceof Object[]) {
            return toJs(java.util.Arrays.asList((Object[]) value));
        }
        return value;
    }

    static Object toJava(@Nullable Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static ReadableType typeOf(@Nullable Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Not a JS value: " + value.getClass());
    }

    /** A JS value as JSON. */
    static String json(@Nullable Object value) {
        Object java = toJava(value);
        if (java instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) java).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (java instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) java) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(item));
            }
            return sb.append(']').toString();
        }
        if (java instanceof String) {
            return org.json.JSONObject.quote((String) java);
        }
        if (java instanceof Double && ((Double) java) == Math.rint((Double) java) && !((Double) java).isInfinite()) {
            return String.valueOf(((Double) java).longValue());
        }
        return String.valueOf(java);
    }

    @Override
    public int size() {
        return backing.size();
    }

    @Override
    public boolean isNull(int index) {
        return backing.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) backing.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) backing.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return ((Number) backing.get(index)).intValue();
    }

    @Override
    public long getLong(int index) {
        return ((Number) backing.get(index)).longValue();
    }

    @Nullable
    @Override
    public String getString(int index) {
        return (String) backing.get(index);
    }

    @Nullable
    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) backing.get(index);
    }

    @Nullable
    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) backing.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return typeOf(backing.get(index));
    }

    /**
     * Nested arrays and maps come back as Java lists and maps here. React Native's
     * JavaOnlyArray.toArrayList only copies the backing list.
     */
    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : backing) {
            list.add(toJava(value));
        }
        return list;
    }

    @Override
    public void pushNull() {
        backing.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        backing.add(value);
    }

    @Override
    public void pushDouble(double value) {
        backing.add(value);
    }

    @Override
    public void pushInt(int value) {
        backing.add((double) value);
    }

    @Override
    public void pushLong(long value) {
        backing.add((double) value);
    }

    @Override
    public void pushString(@Nullable String value) {
        backing.add(value);
    }

    @Override
    public void pushArray(@Nullable ReadableArray array) {
        backing.add(array);
    }

    @Override
    public void pushMap(@Nullable ReadableMap map) {
        backing.add(map);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JavaOnlyArray && backing.equals(((JavaOnlyArray) o).backing);
    }

    @Override
    public int hashCode() {
        return backing.hashCode();
    }

    /**
     * This gives JSON, while React Native's JavaOnlyArray.toString gives the backing list's
     * toString.
     */
    @Override
    public String toString() {
        return json(this);
    }
}
