// Stand-in for the react-native-navigation fork's BottomTabsCustomRow: a row of custom tabs laid over a BottomTabs.
package com.reactnativenavigation.customrow;

import android.content.Context;
import android.widget.FrameLayout;
import com.reactnativenavigation.views.bottomtabs.BottomTabs;

public class BottomTabsCustomRow extends FrameLayout {
    public final BottomTabs bottomTabs;
    private final BottomTabsCustomRowOptions options;
    private int selectedIndex;
    private int safeBottomInsetPx;

    public BottomTabsCustomRow(Context context, BottomTabs bottomTabs, BottomTabsCustomRowOptions options) {
        super(context);
        this.bottomTabs = bottomTabs;
        this.options = options;
    }

    public BottomTabsCustomRowOptions getOptions() {
        return options;
    }

    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** The tab bar height the row is laid out for (56dp). */
    public int getBaselineHeightPx() {
        return (int) dpToPx(56f);
    }

    public void setSafeBottomInsetPx(int px) {
        safeBottomInsetPx = px;
    }

    public int getSafeBottomInsetPx() {
        return safeBottomInsetPx;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
