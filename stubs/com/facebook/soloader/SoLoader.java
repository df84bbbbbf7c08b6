// Stand-in for Facebook's SoLoader: there are no native libraries to load here; it only remembers that init ran.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, boolean nativeExopackage) {
        // Loads nothing, unlike SoLoader, which prepares native libraries.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
