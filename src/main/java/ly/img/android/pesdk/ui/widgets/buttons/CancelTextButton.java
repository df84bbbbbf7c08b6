/*
 * Text version of CancelButton with the same attach, detach and click rules but no icon. menuState
 * is set only while the view is attached to a window. The constructor does not make this view its
 * own click listener.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;

public class CancelTextButton extends AppCompatTextView implements View.OnClickListener {

    public UiStateMenu menuState;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            StateHandler stateHandler = StateHandler.fromContext(getContext());
            stateHandler.registerListener(this);
            menuState = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // If no StateHandler is found, menuState stays null and clicks are ignored.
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
        // Dropping the model reference makes any later click a no-op.
        menuState = null;
    }

    @Override
    public final void onClick(View v) {
        if (menuState != null) {
            if (menuState.getToolId().equals(menuState.getActiveToolData().getId())) {
                // Inside the active tool, a click closes the menu rather than dispatching
                // CANCEL_CLICKED.
                menuState.onCloseClicked();
            } else {
                menuState.dispatchEvent("UiStateMenu.CANCEL_CLICKED", false);
            }
        }
    }

    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected CancelTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
