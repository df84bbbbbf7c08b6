/*
 * Shows a font list entry as a label plus a preview string drawn in that entry's font, resolved
 * through the asset map of the AssetConfig read from the state handler at construction. The
 * one-argument bind sets the font immediately only for local assets. The two-argument bind, fed by
 * createAsyncData, resolves the asset and loads its typeface again itself. Clicks on the content
 * holder report the item click first and the selection second.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FontItem;

/**
 * This view holder binds a list item to a simple text view.
 * <p>
 * Additionally, the ViewHolder looks up the font asset of the given item and renders
 * the preview text in that font.
 * </p>
 */
@Keep
public class FontViewHolder extends DataSourceListAdapter.ItemViewHolder<FontItem, Typeface>
  implements View.OnClickListener {

  private final View contentHolder;
  @NonNull
  private final TextView labelView;
  @NonNull
  private final TextView textView;
  private AssetConfig assetConfig;

  @Override
  public Typeface createAsyncData(FontItem item) {
    // Resolves the item's FontAsset from the asset map on each call; nothing is cached, so every
    // bind repeats this lookup.
    FontAsset spriteAsset = item.getConfig(assetConfig.getAssetMap(FontAsset.class));
    return spriteAsset.loadTypeface();
  }

  @Override
  public void bindData(FontItem item) {
    FontAsset spriteAsset = item.getConfig(assetConfig.getAssetMap(FontAsset.class));

    if (spriteAsset.isLocal()) {
      textView.setTypeface(spriteAsset.loadTypeface());
    }

    textView.setText(R.string.pesdk_text_button_fontPreview);
    labelView.setText(item.name);
  }

  @Override
  public void bindData(FontItem item, Typeface asyncData) {
    super.bindData(item, asyncData);
    FontAsset spriteAsset = item.getConfig(assetConfig.getAssetMap(FontAsset.class));

    textView.setTypeface(spriteAsset.loadTypeface());
  }


  /**
   * @param itemView the view for this view holder
   */
  @Keep
  public FontViewHolder(@NonNull View itemView) {
    super(itemView);
    this.textView = itemView.findViewById(R.id.text);
    this.labelView = itemView.findViewById(R.id.label);
    this.contentHolder = itemView.findViewById(R.id.contentHolder);

    contentHolder.setOnClickListener(this);
    // Runs after super so the inherited stateHandler is available; every bind depends on the
    // assetConfig set here.
    assetConfig = stateHandler.getSettingsModel(AssetConfig.class);
  }

  @Override
  public void onClick(View v) {
    dispatchOnItemClick();
    dispatchSelection();
  }

  @Override
  public void setSelectedState(boolean selected) {
    contentHolder.setSelected(selected);
  }

}
