// Stand-in for React Native's ReactContextBaseJavaModule.
package com.facebook.react.bridge;

import android.app.Activity;
import androidx.annotation.Nullable;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
    @Nullable
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule() {
        this(null);
    }

    public ReactContextBaseJavaModule(@Nullable ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * This returns null when the module was built without a context, while React Native's version
     * asserts that the context is there and throws.
     */
    public final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }


    @Nullable
    public final Activity getCurrentActivity() {
        return reactContext == null ? null : reactContext.getCurrentActivity();
    }
}
