package ly.img.android.pesdk.ui.widgets;

/**
 * Sets the height of the view to 1.
 */
public final class CollapseRunnable implements Runnable{

    public final ExpandableView view;

    public CollapseRunnable(ExpandableView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Height 1 rather than 0, so the view stays one pixel tall instead of vanishing from
        // layout.
        view.setHeight(1);
    }
}
