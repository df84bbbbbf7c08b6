/*
 * Registers the printer native module with React Native. createNativeModules returns a list
 * holding one RNStarPrntModule bound to the given context, and no JavaScript modules or view
 * managers are supplied. The getModule override calls the interface default, ignores its result
 * and returns null.
 */
package galvovia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RNStarPrntPackage implements ReactPackage {
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // Collections.EMPTY_LIST is a shared immutable raw list, so callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new module instance; none is cached between calls.
        return Arrays.asList(new NativeModule[]{new RNStarPrntModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.EMPTY_LIST;
    }

    @Override
    @Nullable
    public NativeModule getModule(@NotNull String str, @NotNull ReactApplicationContext reactApplicationContext) {
        // The default's return value is dropped, so a lookup by name always yields null from this
        // package.
        ReactPackage.super.getModule(str, reactApplicationContext);
        return null;
    }
}
