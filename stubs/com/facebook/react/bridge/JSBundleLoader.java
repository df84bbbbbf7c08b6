// Stand-in for React Native's JSBundleLoader: names a JS bundle (an asset or a file) and reads its script.
package com.facebook.react.bridge;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public abstract class JSBundleLoader {
    private final String mSourceUrl;

    JSBundleLoader(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    public static JSBundleLoader createAssetLoader(final Context context, final String assetUrl,
                                                   final boolean loadSynchronously) {
        return new JSBundleLoader(assetUrl) {
            // loadSynchronously is ignored, and loadScript returns the script text read from the
            // asset. React Native's loadScript instead hands the bundle to a
            // JSBundleLoaderDelegate and returns its source URL.
            @Override
            public String loadScript(Context ignored) throws IOException {
                try (InputStream in = context.getAssets().open(assetPath(assetUrl))) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }

            @Override
            public String toString() {
                return "asset:" + assetPath(assetUrl);
            }
        };
    }

    public static JSBundleLoader createFileLoader(final String fileName, final String assetUrl,
                                                  final boolean loadSynchronously) {
        return new JSBundleLoader(assetUrl) {
            @Override
            public String loadScript(Context context) throws IOException {
                return new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
            }

            @Override
            public String toString() {
                return "file:" + fileName;
            }
        };
    }

    public static JSBundleLoader createFileLoader(String fileName) {
        return createFileLoader(fileName, fileName, false);
    }

    private static String assetPath(String assetUrl) {
        String prefix = "assets://";
        return assetUrl.startsWith(prefix) ? assetUrl.substring(prefix.length()) : assetUrl;
    }

    /** Reads the bundle's script (there is no JS engine to hand it to). */
    public abstract String loadScript(Context context) throws IOException;

    public String getSourceUrl() {
        return mSourceUrl;
    }
}
