// Stand-in for React Native's ReactInstance (bridgeless): the running context, its TurboModuleManager and the bundles loaded.
package com.facebook.react.runtime;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.internal.turbomodule.core.TurboModuleManager;

final class ReactInstance {
    private final ReactInstanceManager mInstanceManager;
    private final TurboModuleManager mTurboModuleManager;

    ReactInstance(ReactInstanceManager instanceManager, ReactContext context) {
        mInstanceManager = instanceManager;
        mTurboModuleManager = new TurboModuleManager(context.getNativeModules(),
                new ReactPackageTurboModuleManagerDelegate());
    }

    boolean loadJSBundle(JSBundleLoader bundleLoader) {
        // Returns whether the instance manager loaded the bundle; React Native's version returns
        // nothing and loads the bundle natively.
        return mInstanceManager.loadBundle(bundleLoader);
    }

    TurboModuleManager getTurboModuleManager() {
        return mTurboModuleManager;
    }
}
