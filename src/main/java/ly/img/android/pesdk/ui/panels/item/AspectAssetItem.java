/*
 * Aspect item built only from an asset id, with no name or icon, so it is shown as a preview. Its
 * label falls back from the item name to a text derived from the asset found in the linker.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.model.config.CropAspectConfig;
import ly.img.android.pesdk.linker.AssetLinker;

/**
 * The aspect item of one crop aspect asset, labelled after the asset when it has no name of its own:
 * "16:9" for a fixed ratio, the free crop text for the free crop.
 */
public class AspectAssetItem extends AspectItem {

  public static final Parcelable.Creator<AspectAssetItem> CREATOR = new Parcelable.Creator<AspectAssetItem>() {
    @Override
    public AspectAssetItem createFromParcel(Parcel in) {
      return new AspectAssetItem(in);
    }

    @Override
    public AspectAssetItem[] newArray(int size) {
      return new AspectAssetItem[size];
    }
  };

  public AspectAssetItem(String id) {
    super(id, null, null);
  }

  public AspectAssetItem(Parcel in) {
    super(in);
  }

  @Nullable
  @Override
  public String getLabel(AssetLinker<CropAspectConfig> cropAspectAssets) {
    if (getName() != null) return getName();
    CropAspectConfig config = getCropAspect(cropAspectAssets);
    // An id with no asset in the linker gives no label.
    if (config == null) return null;
    if (config.isFree()) return SdkUtils.getResources().getString(R.string.pesdk_transform_button_freeCrop);
    // A fixed aspect is labelled with its width and height joined by a colon.
    return config.width + ":" + config.height;
  }
}
