/*
 * Wraps any given view as a RecyclerView holder whose toString returns the text "null".
 */
package ly.img.android.pesdk.ui.widgets;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public String toString() {
        return "null";
    }
}
