/*
 * Image button with a fixed cancel icon that closes or cancels through the shared UiStateMenu. It
 * registers itself as its own click listener. While attached to a window it listens on the
 * context's StateHandler and holds menuState; detaching unregisters it and clears menuState.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Default Cancel button for UiStateMenu.
 * A click closes the menu while the current tool is the active tool,
 * otherwise it dispatches "UiStateMenu.CANCEL_CLICKED".
 */
public class CancelButton extends ImageSourceView implements View.OnClickListener {

    public UiStateMenu menuState;

    public CancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The icon is set once here, and no updater shown here changes it.
        setImageSource(ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_cancel));
        setOnClickListener(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            StateHandler stateHandler = StateHandler.fromContext(getContext());
            // The model is read only after registering, and it stays null if no StateHandler
            // exists.
            stateHandler.registerListener(this);
            menuState = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.fromContext(getContext()).unregisterListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
        // Clearing menuState turns clicks after detaching into no-ops.
        menuState = null;
    }

    @Override
    public final void onClick(View v) {
        if (menuState != null) {
            if (menuState.getToolId().equals(menuState.getActiveToolData().getId())) {
                // Inside the active tool, a click closes the menu directly instead of dispatching
                // an event.
                menuState.onCloseClicked();
            } else {
                menuState.dispatchEvent("UiStateMenu.CANCEL_CLICKED", false);
            }
        }
    }
}
