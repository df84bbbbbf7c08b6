// Stand-in for React Native's ReactContext. There is no JS engine here: every call that native code makes on a
// JavaScriptModule (events sent to JS) is recorded in order and can be read back with getJsCalls().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    /** One call made on a JavaScriptModule: the module's interface name, the method and its arguments. */
    public static final class JsCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(module).append('.').append(method).append('(');
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(", ");
                sb.append(JavaOnlyArray.json(args[i]));
            }
            return sb.append(')').toString();
        }
    }

    private final List<JsCall> jsCalls = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Object> jsModules = new LinkedHashMap<>();
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private WeakReference<Activity> currentActivity;
    private boolean destroyed;

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        JsCall call = new JsCall(jsInterface.getSimpleName(), method.getName(),
                                args == null ? new Object[0] : args);
                        jsCalls.add(call);
                        return null;
                    });
            jsModules.put(jsInterface, module);
        }
        return (T) module;
    }

    /** The calls made on JavaScriptModules so far, oldest first. */
    public List<JsCall> getJsCalls() {
        return new ArrayList<>(jsCalls);
    }

    /** Called by the host when it has built the modules of every package. */
    public synchronized void setNativeModules(List<NativeModule> modules) {
        nativeModules.clear();
        for (NativeModule module : modules) {
            nativeModules.put(module.getName(), module);
        }
    }

    @Nullable
    public synchronized NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }

    @Nullable
    public synchronized <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public synchronized List<NativeModule> getNativeModules() {
        return new ArrayList<>(nativeModules.values());
    }

    /**
     * This is true until destroy() is called, while React Native's version asks whether a JS
     * instance is running.
     */
    public boolean hasActiveReactInstance() {
        return !destroyed;
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * The listener is only added here. React Native's addLifecycleEventListener also calls
     * onHostResume on it at once when the host is already resumed.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityListeners.remove(listener);
    }

    public void onHostResume(@Nullable Activity activity) {
        currentActivity = new WeakReference<>(activity);
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostDestroy();
        }
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(@Nullable Activity activity, Intent intent) {
        currentActivity = new WeakReference<>(activity);
        for (ActivityEventListener listener : activityListeners) {
            listener.onNewIntent(intent);
        }
    }

    /**
     * This only invalidates the modules and marks the context destroyed. React Native's destroy
     * also tears down the JS instance.
     */
    public void destroy() {
        for (NativeModule module : getNativeModules()) {
            module.invalidate();
        }
        destroyed = true;
    }

    public void runOnUiQueueThread(Runnable runnable) {
        UiThreadUtil.runOnUiThread(runnable);
    }

    @Override
    public String toString() {
        return "ReactContext" + Arrays.toString(nativeModules.keySet().toArray());
    }

    /** Starts the intent for a result from the current activity, as RN's ReactContext does. */
    public boolean startActivityForResult(Intent intent, int code, android.os.Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("No current activity");
        }
        activity.startActivityForResult(intent, code, bundle);
        return true;
    }
}
