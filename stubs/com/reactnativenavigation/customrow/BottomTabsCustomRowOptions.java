// Stand-in for the react-native-navigation fork's BottomTabsCustomRowOptions: the row's margins and height in dp (null: default).
package com.reactnativenavigation.customrow;

import androidx.annotation.Nullable;

public final class BottomTabsCustomRowOptions {
    @Nullable
    private final Float sideMargin;
    @Nullable
    private final Float bottomOffset;
    @Nullable
    private final Float height;

    /** The options with every value left to its default (the caller's "no value set" mask). */
    public BottomTabsCustomRowOptions(int unsetMask) {
        this(null, null, null);
    }

    public BottomTabsCustomRowOptions(@Nullable Float sideMargin, @Nullable Float bottomOffset, @Nullable Float height) {
        this.sideMargin = sideMargin;
        this.bottomOffset = bottomOffset;
        this.height = height;
    }

    @Nullable
    public Float getSideMargin() {
        return sideMargin;
    }

    @Nullable
    public Float getBottomOffset() {
        return bottomOffset;
    }

    @Nullable
    public Float getHeight() {
        return height;
    }
}
