// Stand-in for React Native's ReactHostImpl (bridgeless host): runs on the ReactNativeHost's instance manager, so both
// hosts share one React context; keeps the ReactInstance (with its TurboModuleManager) once the context is up.
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;

public class ReactHostImpl implements ReactHost {
    private final ReactInstanceManager mInstanceManager;
    @Nullable
    private volatile ReactInstance mReactInstance;

    public ReactHostImpl(ReactInstanceManager instanceManager) {
        mInstanceManager = instanceManager;
        mInstanceManager.addReactInstanceEventListener(
                context -> mReactInstance = new ReactInstance(mInstanceManager, context));
    }

    @Override
    public void start() {
        // Returns nothing and starts the context through the instance manager, unlike React
        // Native, whose start returns a task and boots its own instance.
        mInstanceManager.createReactContextInBackground();
    }

    @Nullable
    @Override
    public ReactContext getCurrentReactContext() {
        return mInstanceManager.getCurrentReactContext();
    }

    /** Loads one more JS bundle into the running instance; false if none runs or the bundle cannot be read. */
    public boolean loadBundle(JSBundleLoader bundleLoader) {
        ReactInstance instance = mReactInstance;
        // Answers at once with a boolean, where React Native returns a task that completes once
        // the bundle has loaded.
        return instance != null && instance.loadJSBundle(bundleLoader);
    }

    /** The module JS would get under this name (TurboModuleManager first), or null. */
    @Nullable
    public NativeModule getNativeModule(String moduleName) {
        ReactInstance instance = mReactInstance;
        if (instance != null) {
            NativeModule module = instance.getTurboModuleManager().getModule(moduleName);
            if (module != null) {
                return module;
            }
        }
        ReactContext context = getCurrentReactContext();
        return context == null ? null : context.getNativeModule(moduleName);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mInstanceManager;
    }

    @Override
    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mInstanceManager.addReactInstanceEventListener(listener);
    }

    @Override
    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mInstanceManager.removeReactInstanceEventListener(listener);
    }

    @Override
    public void onHostResume(@Nullable Activity activity) {
        mInstanceManager.onHostResume(activity);
    }

    @Override
    public void onHostPause(@Nullable Activity activity) {
        mInstanceManager.onHostPause(activity);
    }

    @Override
    public void onHostDestroy(@Nullable Activity activity) {
        mInstanceManager.onHostDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        mInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mInstanceManager.onNewIntent(intent);
    }
}
