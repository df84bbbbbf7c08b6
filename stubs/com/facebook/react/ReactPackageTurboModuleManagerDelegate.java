// Stand-in for React Native's ReactPackageTurboModuleManagerDelegate: answers module look-ups from its module providers.
package com.facebook.react;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.module.model.ReactModuleInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactPackageTurboModuleManagerDelegate {
    public interface ModuleProvider {
        @Nullable
        NativeModule getModule(String moduleName);
    }

    /**
     * Never filled, so getModule always gives null; React Native's delegate makes a provider per
     * package.
     */
    private final List<ModuleProvider> mModuleProviders = new ArrayList<>();
    private final Map<ModuleProvider, Map<String, ReactModuleInfo>> mPackageModuleInfos = new HashMap<>();

    @Nullable
    public NativeModule getModule(String moduleName) {
        for (ModuleProvider provider : new ArrayList<>(mModuleProviders)) {
            NativeModule module = provider.getModule(moduleName);
            if (module != null) {
                return module;
            }
        }
        return null;
    }
}
