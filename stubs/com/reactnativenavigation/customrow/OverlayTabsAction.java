// Stand-in for the react-native-navigation fork's OverlayTabsAction: puts each registered row of a BottomTabs into the
// overlay group and places it over the tabs.
package com.reactnativenavigation.customrow;

import android.app.Activity;
import android.view.ViewGroup;
import com.reactnativenavigation.views.bottomtabs.BottomTabs;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OverlayTabsAction implements Function1<BottomTabs, Unit> {
    private final ViewGroup group;
    private final Activity activity;

    public OverlayTabsAction(ViewGroup group, Activity activity) {
        this.group = group;
        this.activity = activity;
    }

    @Override
    public Unit invoke(BottomTabs tabs) {
        for (Object item : new ArrayList<>(CustomRowRegistry.registeredRows)) {
            if (item instanceof BottomTabsCustomRow && ((BottomTabsCustomRow) item).bottomTabs == tabs) {
                BottomTabsCustomRow row = (BottomTabsCustomRow) item;
                if (row.getParent() != group) {
                    if (row.getParent() instanceof ViewGroup) {
                        ((ViewGroup) row.getParent()).removeView(row);
                    }
                    group.addView(row);
                }
                CustomRowWindowCallbacks.INSTANCE.placeRow(row, tabs, group, activity);
            }
        }
        return Unit.INSTANCE;
    }
}
