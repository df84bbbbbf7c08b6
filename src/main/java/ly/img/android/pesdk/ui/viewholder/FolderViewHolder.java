/*
 * Shows a folder-style entry with a label and image, taking its selected look from the item's f
 * field in bindData rather than from setSelectedState, which does nothing. Clicks dispatch only
 * the item click, never a selection. When k() is true the image is set at once from i(); otherwise
 * it stays hidden until createAsyncData's bitmap arrives in the second bindData.
 */
package ly.img.android.pesdk.ui.viewholder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrolio.android.R;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.o;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

@Keep
public class FolderViewHolder extends DataSourceListAdapter.g<o, Bitmap> implements View.OnClickListener {

    @Nullable
    private final TextView textView;
    @Nullable
    private final ImageSourceView imageView;
    public final View contentHolder;

    @Keep
    public FolderViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.label);
        imageView = (ImageSourceView) itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        contentHolder.setOnClickListener(this);
        receiveTouches = true;
    }

    @Override
    public void onClick(View v) {
        dispatchOnItemClick();
    }

    @Override
    public Bitmap createAsyncData(o item) {
        if (item.k()) {
            return null;
        }
        // The size rule matches DefaultViewHolder: 64 times uiDensity, rounded, so a density of
        // 3.0 gives 192 px.
        int heightRaw = Math.round(uiDensity * 64);
        return item.g(heightRaw);
    }

    @Override
    public void bindData(o item) {
        itemView.setContentDescription(item.a);
        itemView.setSelected(item.f);

        if (textView != null) {
            textView.setText(item.a);
        }
        if (imageView != null) {
            if (item.k()) {
                imageView.setAlpha(1.0f);
                imageView.setImageSource(item.i());
            } else {
                // Alpha 0 hides whatever a reused view showed before without clearing it; the
                // second bindData restores alpha 1.
                imageView.setAlpha(0.0f);
            }
        }
    }

    @Override
    public void bindData(o item, Bitmap data) {
        if (imageView != null) {
            imageView.setAlpha(1.0f);
            imageView.setImageBitmap(data);
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
    }
}
