/*
 * Bundles several aspect items behind one list entry and forwards the crop aspect and label
 * lookups to the item at currentIndex. Parceling writes the superclass state, then the list, then
 * the index. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.linker.AssetLinker;

/**
 * One entry of the aspect list that stands for several aspect items (e.g. 4:3 and 3:4): it shows and applies the
 * item at {@link #currentIndex}; tapping it again while it is selected moves to the next one (see CropViewHolder).
 */
public class CyclingItem extends AspectItem {

  public static final Parcelable.Creator<CyclingItem> CREATOR = new Parcelable.Creator<CyclingItem>() {
    @Override
    public CyclingItem createFromParcel(Parcel in) {
      return new CyclingItem(in);
    }

    @Override
    public CyclingItem[] newArray(int size) {
      return new CyclingItem[size];
    }
  };

  /**
   * The first constructor keeps the caller's list by reference. It must hold at least one item,
   * because both lookups index into it and an empty list makes them throw
   * IndexOutOfBoundsException.
   */
  public final List<AspectItem> items;

  /** The index of the item in use. */
  public int currentIndex = 0;

  public CyclingItem(String id, @Nullable String name, @Nullable ImageSource icon, List<AspectItem> items) {
    super(id, name, icon);
    this.items = items;
  }

  public CyclingItem(Parcel in) {
    super(in);
    items = new ArrayList<>();
    // readList fills the fresh list with the parcelled items and uses the AspectItem class loader
    // to resolve their classes.
    in.readList(items, AspectItem.class.getClassLoader());
    currentIndex = in.readInt();
  }

  @Nullable
  @Override
  public CropAspectConfig getCropAspect(AssetLinker<CropAspectConfig> cropAspectAssets) {
    // currentIndex must lie in 0..items.size()-1. For example, with two items an index of 2 throws
    // IndexOutOfBoundsException.
    return items.get(currentIndex).getCropAspect(cropAspectAssets);
  }

  @Nullable
  @Override
  public String getLabel(AssetLinker<CropAspectConfig> cropAspectAssets) {
    return items.get(currentIndex).getLabel(cropAspectAssets);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeList(items);
    dest.writeInt(currentIndex);
  }
}
