package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.g;
import ly.img.android.pesdk.ui.panels.item.h;

@Keep
public class ColorViewHolder extends DataSourceListAdapter.g<g, Void> implements View.OnClickListener {

    @Nullable
    private final TextView textView;
    @Nullable
    private final View colorView;
    @Nullable
    private final View itemOptionIcon;
    public final View contentHolder;

    private g currentItem;

    // Pipette State
    private ColorPipetteState colorPipetteState = getStateHandler().h(ColorPipetteState.class);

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
    public void bindData(g item) {
        this.currentItem = item;

        itemView.setContentDescription(item.a);

        if (textView != null) {
            textView.setText(item.a);
        }

        if (colorView != null) {
            colorView.setBackgroundColor(item.l().d());
        }
    }

    public void onColorValueChanged(){
        if(contentHolder.isSelected() && isAttached){
            if(currentItem instanceof h){
                ((h) currentItem).e.b = colorPipetteState.B;
                dispatchInvalidate();
            }
        }
    }

    public void onPositionChanged(){
        if(contentHolder.isSelected() && isAttached){
            if(currentItem instanceof h){
                ((h) currentItem).f = colorPipetteState.y;
                ((h) currentItem).g = colorPipetteState.z;
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        if (itemOptionIcon != null) {
            itemOptionIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
        contentHolder.setSelected(isSelected);
    }
}
