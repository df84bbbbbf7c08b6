package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;

/**
 * This view holder binds a list item to a simple color preview and its label.
 * <p>
 * The color view's background is set to the color of the given item.
 * </p>
 */
@Keep
public class TextDesignColorViewHolder extends DataSourceListAdapter.ItemViewHolder<ColorItem2, Void>
  implements View.OnClickListener {

  private final View contentHolder;
  @NonNull
  private final View colorView;
  @NonNull
  private final TextView labelView;
  private AssetConfig assetConfig;

  @Override
  public void bindData(ColorItem2 item) {
    // The color is shown as a plain background, with no tinting.
    colorView.setBackgroundColor(item.getColorConfig().getColor());
    labelView.setText(item.name);
  }

  /**
   * @param itemView the view for this view holder
   */
  @Keep
  public TextDesignColorViewHolder(@NonNull View itemView) {
    super(itemView);
    this.colorView = itemView.findViewById(R.id.colorView);
    this.labelView = itemView.findViewById(R.id.label);
    this.contentHolder = itemView.findViewById(R.id.contentHolder);

    contentHolder.setOnClickListener(this);
    // Fetched here but not read by any code shown in this class.
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
  }

  @Override
  public void onClick(View v) {
    // Item click is dispatched before selection.
    dispatchOnItemClick();
    dispatchSelection();
  }

  @Override
  public void setSelectedState(boolean selected) {
    contentHolder.setSelected(selected);
  }

}
