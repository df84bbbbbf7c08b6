/*
 * Shows a color item as a label plus a swatch, and while selected mirrors the color pipette into
 * the bound item. bindData records currentItem, so onColorValueChanged and onPositionChanged act
 * on the most recently bound item. They act only when contentHolder is selected, the holder is
 * attached and the item is an h. Selection also toggles the option icon.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.backend.model.config.ColorConfig;
import ly.img.android.pesdk.ui.panels.item.ColorItem2;
import ly.img.android.pesdk.ui.panels.item.h;

@Keep
public class ColorViewHolder extends DataSourceListAdapter.ItemViewHolder<ColorItem2, Void> implements View.OnClickListener {

    @Nullable
    private final TextView textView;
    @Nullable
    private final View colorView;
    @Nullable
    private final View itemOptionIcon;
    public final View contentHolder;

    private ColorItem2 currentItem;

    // Pipette State
    private ColorPipetteState colorPipetteState = getStateHandler().getStateModel(ColorPipetteState.class);

    @Keep
    public ColorViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.label);
        colorView = itemView.findViewById(R.id.colorView);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        itemOptionIcon = itemView.findViewById(R.id.itemOptionIcon);
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void bindData(ColorItem2 item) {
        this.currentItem = item;

        itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }

        if (colorView != null) {
            colorView.setBackgroundColor(item.getColorConfig().getColor());
        }
    }

    public void onColorValueChanged(){
        if(contentHolder.isSelected() && isAttached()){
            if(currentItem instanceof h){
                ((h) currentItem).colorConfig = new ColorConfig(colorPipetteState.getPreviewColor());
                dispatchInvalidate();
            }
        }
    }

    public void onPositionChanged(){
        if(contentHolder.isSelected() && isAttached()){
            if(currentItem instanceof h){
                ((h) currentItem).f = colorPipetteState.getPositionX();
                ((h) currentItem).g = colorPipetteState.getPositionY();
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (itemOptionIcon != null) {
            // GONE rather than INVISIBLE, so an unselected row gives up the icon's space.
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(isSelected);
    }
}
