/*
 * Extends the default list row with a value label for filter entries. After each bind, and
 * whenever onValueChanged receives FilterSettings, it compares the bound item's id with the
 * current filter's id. If they match and the filter has an intensity, it shows that intensity as a
 * whole percent; otherwise it hides the label. The holder registers itself with the state handler
 * when it is built.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;

/**
 * Shows a filter of the filter tool: its preview and name, and on the chosen filter its intensity
 * (FilterSettings.INTENSITY reaches it through FilterCalls).
 */
@Keep
public class ImageFilterViewHolder extends DefaultViewHolder {

  /**
   * Null when the row layout has no R.id.value view, in which case onValueChanged does nothing.
   */
  @Nullable private final TextView valueView;
  @Nullable private AbstractIdItem item;

  @Keep
  public ImageFilterViewHolder(@NonNull View itemView) {
    super(itemView);
    valueView = (TextView) itemView.findViewById(R.id.value);
    stateHandler.register(this);
  }

  @Override
  public void bindData(AbstractItem item) {
    super.bindData(item);
    // Items that are not an AbstractIdItem clear the field, which keeps the label hidden.
    this.item = item instanceof AbstractIdItem ? (AbstractIdItem) item : null;
    // Refreshes the label right away, so a reused holder does not keep the previous row's percent.
    onValueChanged(stateHandler.getStateModel(FilterSettings.class));
  }

  /** Shows the intensity in percent while this holder shows the chosen filter, else hides it. */
  public void onValueChanged(FilterSettings settings) {
    if (valueView == null) {
      return;
    }
    FilterAsset filter = settings.getFilterValue();
    if (item != null && filter.getHasIntensity() && filter.getId().equals(item.getId())) {
      // The intensity is a fraction: 0.755 gives Math.round(75.5) = 76, shown as "76%".
      valueView.setText(Math.round(settings.getFilterIntensity() * 100) + "%");
      valueView.setVisibility(View.VISIBLE);
    } else {
      valueView.setVisibility(View.GONE);
    }
  }
}
