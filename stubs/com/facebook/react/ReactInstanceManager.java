// Stand-in for React Native's ReactInstanceManager: gives the React context that is running, if any.
package com.facebook.react;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.ReactContext;

public abstract class ReactInstanceManager {
    @Nullable
    public abstract ReactContext getCurrentReactContext();
}
