package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical {@link RecyclerView} that sets a default adapter and a linear layout manager.
 */
public class VerticalListView extends RecyclerView {

  public VerticalListView(final Context context, final AttributeSet attrs) {
    super(context, attrs, 0);
    // The layout manager is built with orientation 1, which is vertical in LinearLayoutManager.
    setAdapter(new EmptyAdapter());
    getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context, 1, false);
    layoutManager.setOrientation(1);
    setLayoutManager(layoutManager);
  }
}
