/*
 * Shows a font entry as sample text plus a label, resolving font through item.l with the asset
 * config fetched in the constructor. When f() returns true, bindData sets the typeface at once;
 * otherwise the typeface is set only when createAsyncData's result reaches the second bindData.
 * Clicks dispatch the item click before selection, the reverse of the BlendMode, Color and Default
 * holders.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.config.e;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.q;

@Keep
public class FontPreviewViewHolder extends DataSourceListAdapter.g<q, Typeface> implements View.OnClickListener {


  @NonNull private final TextView textView;
  @NonNull private final TextView labelView;
  private AssetConfig assetConfig;
  private final View contentHolder;

  @Keep
  public FontPreviewViewHolder(@NonNull View itemView) {
    super(itemView);
    textView = (TextView) itemView.findViewById(R.id.text);
    labelView = (TextView) itemView.findViewById(R.id.label);
    contentHolder = itemView.findViewById(R.id.contentHolder);
    contentHolder.setOnClickListener(this);
    this.assetConfig = this.stateHandler.h(AssetConfig.class);
  }

  @Override
  public void onClick(View v) {
    dispatchOnItemClick();
    dispatchSelection();
  }

  @Override
  public Typeface createAsyncData(q item) {
    e font = item.l(assetConfig.D(e.class));
    return font.e();
  }

  @Override
  public void bindData(q item) {
    e font = item.l(assetConfig.D(e.class));

    boolean isLocal = font.f();
    if (isLocal) {
      textView.setTypeface(font.e());
    }

    // The sample text is the static e.i, the same for every row; only the label differs per item.
    textView.setText(e.i);

    labelView.setText(item.a);
  }

  @Override
  public void bindData(q item, Typeface data) {
    // super runs first, and then the typeface from the async pass overrides any typeface set in
    // bindData(item).
    super.bindData(item, data);
    textView.setTypeface(data);
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }
}
