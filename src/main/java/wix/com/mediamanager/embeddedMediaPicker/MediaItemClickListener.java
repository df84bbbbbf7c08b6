/*
 * Click listener bound to one Uri and one selection callback. Each click passes both, along with
 * the clicked view, to GridItemViewHolder.invokeItemClick.
 */
package wix.com.mediamanager.embeddedMediaPicker;

import android.net.Uri;
import android.view.View;

import kotlin.jvm.functions.Function1;

public final class MediaItemClickListener implements View.OnClickListener {
    public final Function1 onItemSelected;
    public final Uri uri;

    public MediaItemClickListener(Uri uri, Function1 function1) {
        // Both values are fixed at construction, so each grid item needs its own listener
        // instance.
        this.onItemSelected = function1;
        this.uri = uri;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SafMediaGridView.SafGridAdapter.GridItemViewHolder.invokeItemClick(this.onItemSelected, this.uri, view);
    }
}
