// Stand-in for React Native's ReactPackage: a package hands the host its native modules and view managers.
package com.facebook.react;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);

    @Nullable
    default NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }
}
