/*
 * Immutable pair of a HorizontalListView and an AbstractItem, so both can travel together as one
 * value.
 */
package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.ui.panels.item.AbstractItem;

public final class HorizontalListItemPair {

    public final HorizontalListView listView;
    public final AbstractItem item;

    public HorizontalListItemPair(HorizontalListView listView, AbstractItem item) {
        this.listView = listView;
        this.item = item;
    }

}
