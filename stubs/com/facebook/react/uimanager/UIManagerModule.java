// Stand-in for React Native's UIManagerModule (native module "UIManager"): resolves React tags to native views.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {
    public static final String NAME = "UIManager";
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final UIImplementation mUIImplementation =
            new UIImplementation(new UIViewOperationQueue(mNativeViewHierarchyManager));

    public UIManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    public UIImplementation getUIImplementation() {
        return mUIImplementation;
    }

    /** Registers a view made for JS under its React tag. */
    public void addView(int tag, View view) {
        mNativeViewHierarchyManager.addView(tag, view);
    }

    public View resolveView(int tag) {
        // No UI-thread check here, unlike React Native's resolveView, which asserts it runs on the
        // UI thread.
        return mNativeViewHierarchyManager.resolveView(tag);
    }
}
