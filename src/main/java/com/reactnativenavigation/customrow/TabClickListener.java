/*
 * Each tab in a custom row gets a click listener bound to its index: a click selects that tab in
 * the row's BottomTabs and then records the index as the row's selection.
 */
package com.reactnativenavigation.customrow;

import android.view.View;

import com.reactnativenavigation.views.bottomtabs.BottomTabs;

public final class TabClickListener implements View.OnClickListener {
    public final BottomTabsCustomRow row;
    public final int index;

    public TabClickListener(BottomTabsCustomRow row, int i) {
        this.row = row;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        BottomTabs bottomTabs = this.row.bottomTabs;
        bottomTabs.selectTab(this.index, true);
        this.row.setSelectedIndex(this.index);
    }
}
