// Stand-in for the react-native-navigation fork's BottomTabsCustomRowLayout: only its anchor modes.
package com.reactnativenavigation.customrow;

public final class BottomTabsCustomRowLayout {
    public enum AnchorMode {
        EDGE_TO_EDGE,
        NATIVE_BAR_ABOVE_SYSTEM_BARS
    }

    private BottomTabsCustomRowLayout() {
    }
}
