/*
 * Each call builds a new KeyboardControllerModule bound to the given context and a new keyboard
 * view manager. Each comes back in a one-element immutable list.
 */
package com.rennevik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.rennevik.modules.KeyboardControllerModule;
import com.rennevik.views.KeyboardControllerViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Hands the host the KeyboardController module and the keyboard view.
 */
public class KeyboardControllerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The explicit type witness makes the list a List<NativeModule> rather than a list of the
        // concrete module type, which the return type needs.
        return Collections.<NativeModule>singletonList(new KeyboardControllerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new KeyboardControllerViewManager());
    }
}
