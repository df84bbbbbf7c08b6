// Stand-in for React Native's ReactNativeHost: makes, once, the instance manager that builds every package of getPackages().
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    @Nullable
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public synchronized boolean hasInstance() {
        return mReactInstanceManager != null;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = createReactInstanceManager();
        }
        return mReactInstanceManager;
    }

    /**
     * Ignores getUseDeveloperSupport and getJavaScriptExecutorFactory, which React Native's host
     * hands to its builder; a null asset name gives no loader here, where React Native's host
     * fails an assertion.
     */
    protected ReactInstanceManager createReactInstanceManager() {
        String bundle = getBundleAssetName();
        return new ReactInstanceManager(mApplication, getPackages(),
                bundle == null ? null : JSBundleLoader.createAssetLoader(mApplication, "assets://" + bundle, false),
                getJSMainModuleName());
    }

    public synchronized void clear() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.destroy();
            mReactInstanceManager = null;
        }
    }

    protected final Application getApplication() {
        return mApplication;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    @Nullable
    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    @Nullable
    protected JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
        return null;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
