// Stand-in for React Native's DefaultReactHost: makes the one bridgeless host of the app from its ReactNativeHost.
package com.facebook.react.defaults;

import android.content.Context;
import androidx.annotation.Nullable;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.runtime.ReactHostImpl;

public final class DefaultReactHost {
    @Nullable
    private static ReactHost reactHost;
    @Nullable
    private static ReactNativeHost madeFrom;

    private DefaultReactHost() {
    }

    public static synchronized ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
        // One host per ReactNativeHost: Robolectric makes a new Application (and host) for each test.
        if (reactHost == null || madeFrom != reactNativeHost) {
            // React Native builds its host only once, on the first call, and keeps it for any
            // later ReactNativeHost.
            reactHost = new ReactHostImpl(reactNativeHost.getReactInstanceManager());
            madeFrom = reactNativeHost;
        }
        return reactHost;
    }
}
