/*
 * Aspect list entry that refers to a CropAspectConfig asset by id through AbstractIdItem's
 * findConfig, laid out with the crop list item and CropViewHolder. Its thumbnail source also
 * serves as the optional icon: isImageSource, getImageSource and getThumbnail all read that one
 * AbstractItem field. Here getLabel returns the plain name, while AspectAssetItem derives a label
 * from the asset.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.linker.AssetLinker;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.CropViewHolder;

/**
 * An entry of the transform tool's aspect list: the id of a {@link CropAspectConfig} asset, an optional name and an
 * optional icon. Without an icon the row shows a preview of the aspect (see {@link CropViewHolder}).
 */
public class AspectItem extends AbstractIdItem {

  public static final Parcelable.Creator<AspectItem> CREATOR = new Parcelable.Creator<AspectItem>() {
    @Override
    public AspectItem createFromParcel(Parcel in) {
      return new AspectItem(in);
    }

    @Override
    public AspectItem[] newArray(int size) {
      return new AspectItem[size];
    }
  };

  /**
   * Name and icon may both be null; getCropAspect resolves the item through the id alone.
   */
  public AspectItem(String id, @Nullable String name, @Nullable ImageSource icon) {
    super(id, name, icon);
  }

  public AspectItem(Parcel in) {
    super(in);
  }

  /** The crop aspect asset of this item, null if the linker has none with its id. */
  @Nullable
  public CropAspectConfig getCropAspect(AssetLinker<CropAspectConfig> cropAspectAssets) {
    return findConfig(cropAspectAssets);
  }

  /** The text shown under the item. */
  @Nullable
  public String getLabel(AssetLinker<CropAspectConfig> cropAspectAssets) {
    // The linker is not used here; the parameter is there for subclasses that derive a label from
    // the asset.
    return getName();
  }

  /** True if the item shows its icon instead of an aspect preview. */
  public boolean isImageSource() {
    return getThumbnailSource() != null;
  }

  @Nullable
  public ImageSource getImageSource() {
    return getThumbnailSource();
  }

  /** The icon as a bitmap of the given edge length, null without an icon. */
  @Nullable
  public Bitmap getThumbnail(int size) {
    // Delegates to getThumbnailBitmap, so size is used as both width and height.
    return getThumbnailBitmap(size);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_crop;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return CropViewHolder.class;
  }
}
