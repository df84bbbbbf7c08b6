/*
 * Shows a color list entry by tinting its color view. The item's ARGB channels scale the diagonal
 * of a 4x5 color matrix, and the resulting filter is applied to the view's hardware layer, so the
 * view's own pixels are multiplied by the item color. The label, color view and option icon may be
 * absent from the layout and are skipped when null. The content holder is required, because its
 * click listener is set without a check. A click dispatches the selection before the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;

/**
 * This view holder binds a list item to a simple color preview.
 * <p>
 * Additionally, the ViewHolder tints the color view with the color of the given item.
 * </p>
 */
@Keep
public class SmallColorViewHolder extends DataSourceListAdapter.ItemViewHolder<ColorItem2, Void>
  implements View.OnClickListener {

  public final View contentHolder;

  private final Paint paint = new Paint();
  /**
   * Row-major 4x5 matrix that starts as the identity. Binds overwrite only the four diagonal
   * entries, so the off-diagonal zeros stay in place and the same array is reused on every bind.
   */
  private final float[] colorMatrixValues = new float[]{
    1, 0, 0, 0, 0,
    0, 1, 0, 0, 0,
    0, 0, 1, 0, 0,
    0, 0, 0, 1, 0,
  };
  @Nullable
  private final TextView textView;
  @Nullable
  private final View colorView;
  @Nullable
  private final View itemOptionIcon;


  /**
   * @param itemView the view for this view holder
   */
  @Keep
  public SmallColorViewHolder(@NonNull View itemView) {
    super(itemView);
    this.textView = itemView.findViewById(R.id.label);
    this.colorView = itemView.findViewById(R.id.colorView);
    this.contentHolder = itemView.findViewById(R.id.contentHolder);
    this.itemOptionIcon = itemView.findViewById(R.id.itemOptionIcon);
    contentHolder.setOnClickListener(this);
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    // The option icon is shown only on the selected entry and is removed from layout otherwise.
    if (itemOptionIcon != null) {
      itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
    contentHolder.setSelected(isSelected);
  }

  @Override
  public void onClick(View v) {
    dispatchSelection();
    dispatchOnItemClick();
  }

  @Override
  public void bindData(ColorItem2 item) {
    itemView.setContentDescription(item.name);

    if (textView != null) {
      textView.setText(item.name);
    }

    if (colorView != null) {
      int color = item.getColorConfig().getColor();
      int red = Color.red(color);
      int green = Color.green(color);
      int blue = Color.blue(color);
      int alpha = Color.alpha(color);

      // Index c + c*5 is the diagonal entry of row c. For color 0x80FF8000 the scales are 1, about
      // 0.502, 0 and about 0.502, so a white pixel becomes half-transparent orange.
      colorMatrixValues[0 + (0 * 5)] = red / 255f;
      colorMatrixValues[1 + (1 * 5)] = green / 255f;
      colorMatrixValues[2 + (2 * 5)] = blue / 255f;
      colorMatrixValues[3 + (3 * 5)] = alpha / 255f;

      paint.setColorFilter(new ColorMatrixColorFilter(colorMatrixValues));
      // A new filter is built on every bind, while the same paint object is reused as the layer
      // paint.
      colorView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
  }

}
