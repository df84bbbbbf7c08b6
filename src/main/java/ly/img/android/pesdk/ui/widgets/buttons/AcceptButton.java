/*
 * Image button that saves or accepts through the shared UiStateMenu. It shows the save icon from
 * construction and handles its own clicks. While attached to a window it is registered with the
 * context's StateHandler and holds menuState, which detaching clears. AcceptButtonUpdater later
 * swaps the icon between saveImage and confirmImage.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

/**
 * Default Accept button for UiStateMenu.
 * A click dispatches "UiStateMenu.SAVE_CLICKED" while the current tool is the active tool
 * and the progress is not finished, otherwise "UiStateMenu.ACCEPT_CLICKED".
 */
public class AcceptButton extends ImageSourceView implements View.OnClickListener {
    /**
     * Both icons are created once per button, and AcceptButtonUpdater picks between them.
     */
    public final ImageSource confirmImage = ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_confirm);
    public final ImageSource saveImage = ImageSource.create(com.alrolio.android.R.drawable.imgly_icon_save_compat);

    public UiStateMenu menuState;

    public AcceptButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setImageSource(saveImage);
        setOnClickListener(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            StateHandler stateHandler = StateHandler.fromContext(getContext());
            stateHandler.registerListener(this);
            menuState = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // If no StateHandler is found, menuState stays null and clicks do nothing.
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
        // Clearing the model turns later clicks into no-ops until the next attach.
        menuState = null;
    }

    @Override
    public final void onClick(View v) {
        if (menuState != null) {
            if (menuState.getToolId().equals(menuState.getActiveToolData().getId())) {
                // When the progress is already finished, a click in the active tool dispatches
                // nothing.
                if (!((ProgressState) menuState.getProgressStateLazy().getValue()).finished.get()) {
                    menuState.dispatchEvent("UiStateMenu.SAVE_CLICKED", false);
                }
            } else {
                menuState.dispatchEvent("UiStateMenu.ACCEPT_CLICKED", false);
            }
        }
    }

}
