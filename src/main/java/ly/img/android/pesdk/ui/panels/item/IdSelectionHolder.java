package ly.img.android.pesdk.ui.panels.item;

import java.util.Set;

/**
 * Holds the ids of selected items.
 */
public interface IdSelectionHolder<ITEM> {
  /**
   * Ids are in a Set, so duplicates collapse and order is not kept.
   */
  Set<String> getSelectedIds();
  void addSelectedId(String id);
}
