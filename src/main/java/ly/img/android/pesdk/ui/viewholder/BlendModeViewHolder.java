/*
 * Binds an item's name to a label and shows selection by scaling the whole row. Clicks on
 * contentHolder dispatch selection first and then the item click.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

@Keep
public class BlendModeViewHolder extends DataSourceListAdapter.ItemViewHolder<ly.img.android.pesdk.ui.panels.item.AbstractItem, Void> implements View.OnClickListener {
    /**
     * These are public mutable statics shared by every holder; at 7/9 a row 90 px wide shrinks to
     * 70 px when deselected, and at 1 it keeps full size.
     */
    public static float DESELECTED_SCALE_VALUE = 7f / 9f;
    public static float SELECTED_SCALE_VALUE = 1;

    @Nullable
    private final TextView textView;
    public final View contentHolder;

    @Keep
    public BlendModeViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.label);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        // The layout must contain contentHolder; only the label may be missing, which leaves
        // textView null.
        contentHolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    public void bindData(ly.img.android.pesdk.ui.panels.item.AbstractItem item) {
        itemView.setContentDescription(item.getName());

        if (textView != null) {
            textView.setText(item.getName());
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);

        float scaleValue = isSelected ? SELECTED_SCALE_VALUE : DESELECTED_SCALE_VALUE;
        itemView.setScaleX(scaleValue);
        itemView.setScaleY(scaleValue);
    }
}
