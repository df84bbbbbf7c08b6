package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.ConfigAsset;
import ly.img.android.pesdk.linker.AssetLinker;

/**
 * Items in the user interface which can be assigned to a specific {@link ConfigAsset} by their id.
 *
 * @see AssetLinker
 * @see ConfigAsset
 */
public abstract class AbstractIdItem extends AbstractItem {
  /**
   * Identity of the item: equals and hashCode compare only this id, and findConfig looks the asset
   * up by it.
   */
  @NonNull
  public final String id;

  /**
   * Creates a new instance of this {@link AbstractIdItem} item class.
   *
   * @param id         The id of the represented {@link ConfigAsset}.
   * @param textRes    The text to show in the user interface for this item.
   * @param imageSource The preview image to show in the user interface for this item.
   */
  public AbstractIdItem(String id, @StringRes int textRes, @Nullable ImageSource imageSource) {
    // Resolves the string resource right away through SdkUtils, so the title is fixed at
    // construction and not re-read on a later locale change.
    this(id, SdkUtils.getResources().getString(textRes), imageSource);
  }

  /**
   * Creates a new instance of this {@link AbstractIdItem} item class.
   *
   * @param id         The id of the represented {@link ConfigAsset}.
   * @param textRes    The text to show in the user interface for this item.
   */
  public AbstractIdItem(String id, @StringRes int textRes) {
    this(id, SdkUtils.getResources().getString(textRes), null);
  }

  /**
   * Creates a new instance of this {@link AbstractIdItem} item class.
   *
   * @param id         The id of the represented {@link ConfigAsset}.
   * @param title      The text to show in the user interface for this item.
   * @param imageSource The preview image to show in the user interface for this item.
   */
  public AbstractIdItem(String id, @Nullable String title, @Nullable ImageSource imageSource) {
    super(title, imageSource);
    this.id = id;
  }

  /**
   * Reads fields in the same order writeToParcel writes them: the superclass data first, then the
   * id.
   */
  public AbstractIdItem(Parcel in) {
    super(in);
    id = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares exact classes, so two items of different subclasses with the same id are never
    // equal.
    if (o == null || getClass() != o.getClass()) return false;

    AbstractIdItem that = (AbstractIdItem) o;

    return getId().equals(that.getId());
  }

  @Override
  public int hashCode() {
    return getId().hashCode();
  }

  /**
   * Looks up the config with the id of this item.
   */
  @Nullable
  public <T extends ConfigAsset> T findConfig(AssetLinker<T> assetLinker) {
    return assetLinker.findById(getId());
  }


  /**
   * The String which will be used to find a {@link ConfigAsset} instance.
   *
   * @return the id of the represented {@link ConfigAsset}
   * @see #findConfig(AssetLinker)
   */
  @NonNull
  public String getId() {
    return id;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // Must stay after the superclass write so the parcel constructor reads the id from the
    // matching position.
    dest.writeString(this.id);
  }
}
