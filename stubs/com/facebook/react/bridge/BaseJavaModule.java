// Stand-in for React Native's BaseJavaModule.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    @Nullable
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate() {
    }

    /** The older name of invalidate(): the host calls it on each module when the React instance goes away. */
    @Deprecated
    public void onCatalystInstanceDestroy() {
    }
}
