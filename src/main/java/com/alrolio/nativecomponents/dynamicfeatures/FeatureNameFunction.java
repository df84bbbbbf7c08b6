/*
 * Adapts a String argument into a one-argument Kotlin function that forwards it to the feature
 * resolver.
 */
package com.alrolio.nativecomponents.dynamicfeatures;

import kotlin.jvm.functions.Function1;

public final class FeatureNameFunction implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return DynamicFeatureResolver.resolve((String) obj);
    }
}
