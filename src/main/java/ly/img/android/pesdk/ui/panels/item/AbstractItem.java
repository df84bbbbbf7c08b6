/*
 * Base list entry that holds a nullable display name and thumbnail source. It gives adapters the
 * default layout holder and is selectable by default. It writes the name and then the thumbnail
 * into a Parcel; subclasses append their own fields after calling super and must read them back in
 * the same order.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import ly.img.android.SdkUtils;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.AdapterEntity;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder;

/**
 * Base of the list items of the editor panels: a name and a thumbnail, shown with {@link DefaultViewHolder}
 * unless the item names another view holder.
 */
public abstract class AbstractItem implements AdapterEntity, Parcelable {

  @Nullable
  public String name;

  @Nullable
  public ImageSource thumbnailSource;

  public AbstractItem() {
  }

  /**
   * The string is resolved at construction with the current resources, and no thumbnail is set.
   */
  public AbstractItem(@StringRes int textRes) {
    this(SdkUtils.getResources().getString(textRes), null);
  }

  public AbstractItem(@Nullable String name, @Nullable ImageSource thumbnailSource) {
    this.name = name;
    this.thumbnailSource = thumbnailSource;
  }

  /**
   * Reads in the order that writeToParcel writes: the name first, then the thumbnail.
   */
  public AbstractItem(Parcel in) {
    name = in.readString();
    thumbnailSource = in.readParcelable(ImageSource.class.getClassLoader());
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public ImageSource getThumbnailSource() {
    return thumbnailSource;
  }

  /**
   * True if the thumbnail is shown as its image source; else the view holder asks {@link #getThumbnailBitmap(int)} in
   * the background.
   */
  public boolean hasStaticThumbnail() {
    // Always true in this base class, so the thumbnail source is shown directly.
    return true;
  }

  @Nullable
  public Bitmap getThumbnailBitmap(int height) {
    // Requests a square bitmap of height by height; without a thumbnail source the result is null.
    return thumbnailSource != null ? thumbnailSource.getBitmap(height, height) : null;
  }

  @NonNull
  @Override
  public Class<? extends DataSourceListAdapter.ItemViewHolder> getViewHolderClass() {
    return DefaultViewHolder.class;
  }

  @Override
  public boolean isSelectable() {
    return true;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeParcelable(thumbnailSource, flags);
  }
}
