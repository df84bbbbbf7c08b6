/*
 * Wraps a feature name and a React Native promise so that a one-argument Kotlin callback can pass
 * its integer result, with both values, to the installer module's install-start resolver.
 */
package com.alrolio.nativecomponents.dynamicfeatures;

import com.facebook.react.bridge.Promise;

import kotlin.jvm.functions.Function1;

public final class FeatureInstallAction implements Function1 {
    public final String featureName;

    public final Promise promise;

    public FeatureInstallAction(String featureName, Promise promise) {
        this.featureName = featureName;
        this.promise = promise;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not an Integer throws ClassCastException here.
        Integer value = (Integer) obj;
        return DynamicFeatureInstallerModule.resolveInstallStart(featureName, promise, value);
    }
}
