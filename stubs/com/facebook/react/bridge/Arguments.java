// Stand-in for React Native's Arguments: makes the maps and arrays handed to JS from Java values and Bundles.
package com.facebook.react.bridge;

import android.os.Bundle;
import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    public static WritableNativeMap makeNativeMap(@Nullable Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects != null) {
            for (Map.Entry<String, Object> e : objects.entrySet()) {
                map.backing().put(e.getKey(), JavaOnlyArray.toJs(e.getValue()));
            }
        }
        return map;
    }

    public static WritableNativeMap makeNativeMap(@Nullable Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.backing().put(key, JavaOnlyArray.toJs(fromBundleValue(bundle.get(key))));
            }
        }
        return map;
    }

    /**
     * A primitive array or any non-list object gives an empty array here; React Native's version
     * reads any Java array element by element.
     */
    public static WritableNativeArray makeNativeArray(@Nullable Object objects) {
        WritableNativeArray array = new WritableNativeArray();
        if (objects instanceof List) {
            for (Object item : (List<?>) objects) {
                array.backingAdd(JavaOnlyArray.toJs(item));
            }
        } else if (objects instanceof Object[]) {
            for (Object item : (Object[]) objects) {
                array.backingAdd(JavaOnlyArray.toJs(item));
            }
        }
        return array;
    }

    public static WritableMap fromBundle(Bundle bundle) {
        return makeNativeMap(bundle);
    }

    public static Bundle toBundle(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, readableMap.getArray(key).toArrayList());
                    break;
            }
        }
        return bundle;
    }

    private static Object fromBundleValue(Object value) {
        if (value instanceof Bundle) {
            return makeNativeMap((Bundle) value);
        }
        if (value instanceof int[] || value instanceof long[] || value instanceof double[]
                || value instanceof float[] || value instanceof boolean[]) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return value;
    }
}
