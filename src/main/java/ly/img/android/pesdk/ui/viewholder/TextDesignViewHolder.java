/*
 * Shows a text design entry as its thumbnail, recolored to the theme's icon color. The constructor
 * reads that color from the current UiConfigTheme and builds one paint whose color filter first
 * removes all saturation and then scales each channel by the icon color. Each bind sets the
 * thumbnail source and draws the image view's hardware layer through that paint. Clicks on the
 * content holder dispatch the selection first and the item click second.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * This view holder binds a list item to an image view and tints it with the theme's icon color.
 */
@Keep
public class TextDesignViewHolder extends DataSourceListAdapter.ItemViewHolder<TextDesignItem, Void>
  implements View.OnClickListener {
  /**
   * Built once per holder in the constructor and shared by every bind; binds never change its
   * filter.
   */
  private Paint paint = new Paint();


  /**
   * The ImageSourceView in the item view
   */
  @Nullable
  protected final ImageSourceView imageView;

  @NonNull
  public final View contentHolder;


  @Override
  public void bindData(TextDesignItem item) {
    final ImageSource imageSource = item.getThumbnailSource();
    if (imageView != null) {
      imageView.setImageSource(imageSource);
      imageView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
  }

  /**
   * @param itemView the view for this view holder
   */
  @Keep
  public TextDesignViewHolder(@NonNull View itemView) {
    super(itemView);

    imageView = itemView.findViewById(R.id.image);
    contentHolder = itemView.findViewById(R.id.contentHolder);

    contentHolder.setOnClickListener(this);

    final int currentTheme = getStateHandler().getSettingsModel(UiConfigTheme.class).getTheme();
    TypedArray a = itemView.getContext().obtainStyledAttributes(currentTheme, new int[]{R.attr.imgly_icon_color});
    // Falls back to opaque white when the theme lacks the attribute. That scales every channel by
    // 1, leaving only the grayscale step.
    int color = a.getColor(0, 0xffffffff);
    // After recycle the TypedArray must not be read, which is why the color is copied out first.
    a.recycle();

    ColorMatrix matrixTarget = new ColorMatrix();
    ColorMatrix matrixResult = new ColorMatrix();
    matrixResult.setSaturation(0);
    // postConcat applies this scaling after the desaturation. With icon color 0xFF00FF00, a white
    // pixel ends up opaque green, and any gray pixel keeps only its green channel.
    matrixResult.postConcat(new ColorMatrix(new float[]{
      Color.red(color) / 255f, 0, 0, 0, 0,
      0, Color.green(color) / 255f, 0, 0, 0,
      0, 0, Color.blue(color) / 255f, 0, 0,
      0, 0, 0, Color.alpha(color) / 255f, 0
    }));
    matrixResult.postConcat(matrixTarget);

    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setColorFilter(new ColorMatrixColorFilter(matrixResult));
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void setSelectedState(boolean selected) {
    contentHolder.setSelected(selected);
  }

}
