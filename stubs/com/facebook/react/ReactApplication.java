// Stand-in for React Native's ReactApplication: the application that holds the React Native host.
package com.facebook.react;

import androidx.annotation.Nullable;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();

    @Nullable
    default ReactHost getReactHost() {
        return null;
    }
}
