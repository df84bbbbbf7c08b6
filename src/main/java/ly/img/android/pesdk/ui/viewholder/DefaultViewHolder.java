/*
 * Binds any AbstractItem to an optional label and image in two passes. bindData(item) sets the
 * name and either shows a static thumbnail source or clears the image. For items without a static
 * thumbnail, createAsyncData builds a ThumbnailData, and bindData(item, data) then puts its bitmap
 * or drawable into the image. Clicks dispatch selection before the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.backend.decoder.ImageFileFormat;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

@Keep
public class DefaultViewHolder extends DataSourceListAdapter.ItemViewHolder<ly.img.android.pesdk.ui.panels.item.AbstractItem, DefaultViewHolder.ThumbnailData> implements View.OnClickListener {

  @Nullable private final TextView textView;
  @Nullable private final ImageSourceView imageView;
  public final View contentHolder;
  private final Context context;

  @Keep
  public DefaultViewHolder(@NonNull View itemView) {
    super(itemView);
    textView = (TextView) itemView.findViewById(R.id.label);
    imageView = (ImageSourceView) itemView.findViewById(R.id.image);
    contentHolder = itemView.findViewById(R.id.contentHolder);
    contentHolder.setOnClickListener(this);

    context = itemView.getContext();
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public ThumbnailData createAsyncData(ly.img.android.pesdk.ui.panels.item.AbstractItem item) {
    // Null means no second pass is needed: either there is no image view, or bindData(item)
    // already set the static source.
    if (imageView == null || item.hasStaticThumbnail()) {
      return null;
    }
    ImageSource imageSource = item.getThumbnailSource();
    // A GIF source in a VESDK context yields its Drawable instead of a bitmap, leaving bitmap
    // null.
    if (imageSource != null
        && imageSource.getImageFormat() == ImageFileFormat.GIF
        && IMGLYProduct.getProductOfContext(context) == IMGLYProduct.VESDK) {

      Drawable drawable = imageSource.getDrawable();
      ThumbnailData data = new ThumbnailData();
      data.drawable = drawable;
      return data;
    }

    // The height is 64 scaled by uiDensity and rounded; a density of 2.625 gives 168 px.
    int heightRaw = Math.round(uiDensity * 64);
    Bitmap r = item.getThumbnailBitmap(heightRaw);

    ThumbnailData data = new ThumbnailData();
    data.bitmap = r;
    return data;
  }

  @Override
  public void bindData(ly.img.android.pesdk.ui.panels.item.AbstractItem item) {
    itemView.setContentDescription(item.getName());

    if (textView != null) {
      textView.setText(item.getName());
    }
    if (imageView != null) {
      if (item.hasStaticThumbnail()) {
        imageView.setImageSource(item.getThumbnailSource());
      } else {
        // Clearing here keeps a reused row from showing the previous item's image until the async
        // result arrives.
        imageView.setImageBitmap(null);
      }
    }
  }

  @Override
  public void bindData(ly.img.android.pesdk.ui.panels.item.AbstractItem item, ThumbnailData data) {
    if (imageView != null && data != null) {
      // A non-null bitmap wins; otherwise the drawable is set, and it may be null.
      if (data.bitmap != null) {
        imageView.setImageBitmap(data.bitmap);
      } else {
        imageView.setImageDrawable(data.drawable);
      }
    }
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }

  /**
   * Only one of the two fields is filled, depending on the branch taken in createAsyncData.
   */
  public static final class ThumbnailData {
    public Bitmap bitmap = null;
    public Drawable drawable = null;
  }
}
