// Stand-in for React Native's ReactInstanceManager: builds the React context from the core UI manager module and the
// packages (their native modules and view managers), "loads" JS bundles by reading them (no JS engine runs here) and passes lifecycle events on.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {
    private static final String TAG = "ReactInstanceManager";

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    @Nullable
    private final JSBundleLoader mBundleLoader;
    private final String mJSMainModulePath;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final List<JSBundleLoader> mLoadedBundles = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile ReactApplicationContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    @Nullable
    private Activity mCurrentActivity;
    private boolean mResumed;

    public ReactInstanceManager(Application application, List<ReactPackage> packages,
                                @Nullable JSBundleLoader bundleLoader, String jsMainModulePath) {
        mApplication = application;
        mPackages = new ArrayList<>(packages);
        mBundleLoader = bundleLoader;
        mJSMainModulePath = jsMainModulePath;
    }

    /** Starts building the context; as in React Native it completes later (here: on the main looper). */
    public synchronized void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;
        UiThreadUtil.runOnUiThread(this::setupReactContext);
    }


    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        // The core modules come first, as React Native's CoreModulesPackage: here the UI manager.
        modules.add(new UIManagerModule(context));
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            mViewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.setNativeModules(modules);
        for (NativeModule module : context.getNativeModules()) {
            module.initialize();
        }
        mCurrentReactContext = context;
        if (mBundleLoader != null) {
            loadBundle(mBundleLoader);
        }
        if (mResumed) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    /** Reads the bundle's script; true if it could be read. The bundles read are kept in order. */
    public boolean loadBundle(JSBundleLoader loader) {
        try {
            loader.loadScript(mApplication);
            mLoadedBundles.add(loader);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Could not load JS bundle " + loader.getSourceUrl() + ": " + e);
            return false;
        }
    }

    public List<JSBundleLoader> getLoadedBundles() {
        return new ArrayList<>(mLoadedBundles);
    }

    @Nullable
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>(mPackages);
    }

    public List<ViewManager> getViewManagers() {
        return new ArrayList<>(mViewManagers);
    }


    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public void onHostResume(@Nullable Activity activity) {
        mCurrentActivity = activity;
        mResumed = true;
        ReactApplicationContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /**
     * The activity argument is ignored; React Native's manager asserts it is the current activity
     * before pausing.
     */
    public void onHostPause(@Nullable Activity activity) {
        mResumed = false;
        ReactApplicationContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostPause();
        }
    }

    public void onHostDestroy(@Nullable Activity activity) {
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
            mResumed = false;
            ReactApplicationContext context = mCurrentReactContext;
            if (context != null) {
                context.onHostDestroy();
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        ReactApplicationContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Passes the intent on only; React Native's manager also emits a received-URL event for a view
     * intent that carries data.
     */
    public void onNewIntent(Intent intent) {
        ReactApplicationContext context = mCurrentReactContext;
        if (context != null) {
            context.onNewIntent(mCurrentActivity, intent);
        }
    }

    /**
     * Unlike React Native's destroy, this keeps mHasStartedCreatingInitialContext set and
     * mCurrentActivity unchanged, so a later createReactContextInBackground on this manager
     * returns without building a context.
     */
    public void destroy() {
        ReactApplicationContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null) {
            for (NativeModule module : context.getNativeModules()) {
                if (module instanceof com.facebook.react.bridge.BaseJavaModule) {
                    ((com.facebook.react.bridge.BaseJavaModule) module).onCatalystInstanceDestroy();
                }
            }
            context.destroy();
        }
    }
}
