/*
 * Holds static state shared across the process: a volatile default options object built from 0,
 * and an insertion-ordered set of registered rows that ignores duplicates.
 */
package com.reactnativenavigation.customrow;

import java.util.LinkedHashSet;

import org.jetbrains.annotations.NotNull;

public final class CustomRowRegistry {

    @NotNull
    public static volatile BottomTabsCustomRowOptions defaultOptions = new BottomTabsCustomRowOptions(0);
    @NotNull
    public static final LinkedHashSet<Object> registeredRows = new LinkedHashSet<>();
}
