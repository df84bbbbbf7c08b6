// Stand-in for react-native-navigation's BottomTabs view: a frame that knows its selected tab.
package com.reactnativenavigation.views.bottomtabs;

import android.content.Context;
import android.widget.FrameLayout;

public class BottomTabs extends FrameLayout {
    private int currentItem;

    public BottomTabs(Context context) {
        super(context);
    }

    public void selectTab(int index, boolean useCallback) {
        currentItem = index;
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
