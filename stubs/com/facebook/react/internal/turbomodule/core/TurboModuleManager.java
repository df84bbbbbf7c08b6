// Stand-in for React Native's TurboModuleManager: one holder per module name, filled from the packages' modules,
// falling back to the delegate's module providers.
package com.facebook.react.internal.turbomodule.core;

import androidx.annotation.Nullable;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.NativeModule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TurboModuleManager {
    public static class ModuleHolder {
        @Nullable
        private volatile NativeModule mModule;
        private volatile boolean mIsTryingToCreate;
        private volatile boolean mIsDoneCreatingModule;

        ModuleHolder() {
        }

        @Nullable
        NativeModule getModule() {
            return mModule;
        }

        void setModule(NativeModule module) {
            mModule = module;
        }

        void startCreatingModule() {
            mIsTryingToCreate = true;
        }

        void endCreatingModule() {
            mIsTryingToCreate = false;
            mIsDoneCreatingModule = true;
        }
    }

    private final Map<String, ModuleHolder> mModuleHolders = new HashMap<>();
    @Nullable
    private final ReactPackageTurboModuleManagerDelegate mDelegate;

    /**
     * Every module is given up front and marked done, unlike React Native, which builds each
     * module through the delegate on its first request.
     */
    public TurboModuleManager(List<NativeModule> modules, @Nullable ReactPackageTurboModuleManagerDelegate delegate) {
        mDelegate = delegate;
        for (NativeModule module : modules) {
            ModuleHolder holder = new ModuleHolder();
            holder.setModule(module);
            holder.endCreatingModule();
            mModuleHolders.put(module.getName(), holder);
        }
    }

    @Nullable
    public NativeModule getModule(String moduleName) {
        ModuleHolder holder;
        synchronized (mModuleHolders) {
            holder = mModuleHolders.get(moduleName);
        }
        if (holder != null && holder.getModule() != null) {
            return holder.getModule();
        }
        // A module from the delegate is not stored in a holder, so each call asks the delegate
        // again.
        return mDelegate == null ? null : mDelegate.getModule(moduleName);
    }

    public List<NativeModule> getModules() {
        List<NativeModule> modules = new ArrayList<>();
        synchronized (mModuleHolders) {
            for (ModuleHolder holder : mModuleHolders.values()) {
                if (holder.getModule() != null) {
                    modules.add(holder.getModule());
                }
            }
        }
        return modules;
    }
}
