// Stand-in for React Native's ReadableArray (a JS array handed to native code).
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

/**
 * This has no getDynamic, which React Native's ReadableArray has.
 */
public interface ReadableArray {
    int size();

    boolean isNull(int index);

    boolean getBoolean(int index);

    double getDouble(int index);

    int getInt(int index);

    long getLong(int index);

    @Nullable
    String getString(int index);

    @Nullable
    ReadableArray getArray(int index);

    @Nullable
    ReadableMap getMap(int index);

    ReadableType getType(int index);

    ArrayList<Object> toArrayList();
}
