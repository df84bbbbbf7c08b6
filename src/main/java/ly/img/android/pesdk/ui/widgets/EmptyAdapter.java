/*
 * Gives a RecyclerView a fixed count of zero items, so there is nothing to bind.
 */
package ly.img.android.pesdk.ui.widgets;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter without any items.
 */
public final class EmptyAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent itself becomes the holder's item view.
        return new EmptyViewHolder(parent);
    }

}
