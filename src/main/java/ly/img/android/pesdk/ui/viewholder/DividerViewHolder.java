/*
 * A holder for divider rows that binds no data, ignores selection and registers no click listener,
 * so the row shows only what its layout draws.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.AdapterEntity;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;

@Keep
public class DividerViewHolder extends DataSourceListAdapter.ItemViewHolder<AdapterEntity, Void> {

    @Keep
    public DividerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(AdapterEntity item) {
    }

    @Override
    public void setSelectedState(boolean isSelected) {
    }
}
