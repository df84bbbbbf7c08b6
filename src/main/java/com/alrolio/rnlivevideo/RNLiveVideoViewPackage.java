/*
 * Registers this library with React Native. It supplies one native module and one view manager.
 * When a camera permission callback is present, that callback is given the module created here, so
 * it can reach that exact instance.
 */
package com.alrolio.rnlivevideo;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RNLiveVideoViewPackage implements ReactPackage {

    /**
     * Read only by createNativeModules; when it is null the module is still created, just not
     * linked.
     */
    private CameraPermissionRequestCallback cameraPermissionRequestCallback;

    @Override
    public
    List<NativeModule> createNativeModules(final ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        RNLiveVideoModule rnBroadCastModule = new RNLiveVideoModule(reactContext);
        if (cameraPermissionRequestCallback != null) {
            cameraPermissionRequestCallback.setRNLiveVideoModule(rnBroadCastModule);
        }
        modules.add(rnBroadCastModule);
        return modules;
    }

    @Override
    public
    List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call builds a fresh manager wrapped in an immutable one-element list.
        return Collections.<ViewManager>singletonList(new RNLiveVideoViewManager());
    }


}
