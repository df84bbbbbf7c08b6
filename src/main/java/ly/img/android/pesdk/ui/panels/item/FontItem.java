/*
 * Describes one font entry of a list: the id of a FontAsset, the font name kept as the item's
 * name, and an optional preview. getConfig resolves the id through an AssetLinker via findConfig.
 * The adapter shows the entry with the font row layout and FontViewHolder, and only the superclass
 * state is parcelled.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.linker.AssetLinker;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.FontViewHolder;

/**
 * A font of the text tool: the id of its {@link FontAsset} and the name shown for it.
 */
public class FontItem extends AbstractIdItem {

  public static final Parcelable.Creator<FontItem> CREATOR = new Parcelable.Creator<FontItem>() {
    @Override
    public FontItem createFromParcel(Parcel in) {
      return new FontItem(in);
    }

    @Override
    public FontItem[] newArray(int size) {
      return new FontItem[size];
    }
  };

  public FontItem(String id, String fontName, @Nullable ImageSource preview) {
    super(id, fontName, preview);
  }

  public FontItem(Parcel in) {
    super(in);
  }

  public String getFontName() {
    // The font name is the inherited name field that the constructor passes to the superclass;
    // there is no separate field.
    return name;
  }

  @Nullable
  public FontAsset getConfig(AssetLinker<FontAsset> assetLinker) {
    // May return null, as annotated, so callers must check the result before using the asset.
    return findConfig(assetLinker);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.imgly_list_item_font;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return FontViewHolder.class;
  }
}
