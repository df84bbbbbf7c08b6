/*
 * Base of every editor tool panel. attach inflates the layout into a parent, takes a save state of
 * each settings class named by getHistorySettings, binds the subclass through onAttached,
 * registers with the StateHandler and starts the show animation. detach undoes this in a fixed
 * order: the subclass hook, the history save when accepting, onDetached, unregistering, then an
 * exit animation that removes the view once it ends. The attach snapshot, the lazily found
 * UiStateMenu and HistoryState, and a single runningAnimator are shared by these steps.
 * revertChanges has nothing to restore until attach has run.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.LayerTypeRestorer

/**
 * A tool panel of the editor (main menu, filter, text ...). The [UiStateMenu] creates it by reflection with the
 * state handler; the tool container attaches it: its layout is inflated into the container, [onAttached] binds it
 * and [createShowAnimator] brings it in. [detach] runs [onBeforeDetach], [onDetached] and the exit animation, then
 * removes the view.
 *
 * History: while the panel is open its settings ([getHistorySettings]) are saved at [getHistoryLevel] with
 * [saveLocalState] (undo/redo inside the tool); accepting saves the end state to the editor's history (level 0),
 * cancelling puts back the state the settings had when the panel opened ([revertChanges]).
 */
abstract class AbstractToolPanel(@JvmField protected val stateHandler: StateHandler) {

    /** The view of the panel while attached. */
    var panelView: View? = null
        private set

    /**
     * Set by attach and never cleared, so the activity lookup keeps using it after detach.
     */
    private var parentView: ViewGroup? = null
    /**
     * Save states taken at attach time. revertChanges replays them, and they stay set after
     * detach.
     */
    private var startStates: Map<Class<out Settings<*>>, Settings.SaveState>? = null
    /**
     * At most one show or exit animation is held, and each new one cancels the previous.
     */
    private var runningAnimator: Animator? = null

    /** True while the panel's view is shown. */
    var isAttached: Boolean = false
        private set

    /** Pixels of the stage the panel's controls cover at the bottom (-1: none). */
    var stageOverlapping: Int = -1
        /**
         * Stays -1 until updateStageOverlapping is called. Nothing in this class resets it.
         */
        private set

    /**
     * Resolved on first use, not when the panel is constructed.
     */
    val uiStateMenu: UiStateMenu by lazy { stateHandler.getStateModel(UiStateMenu::class.java) }

    private val historyState: HistoryState by lazy { stateHandler.getStateModel(HistoryState::class.java) }

    fun getStateHandler(): StateHandler = stateHandler

    /** The activity the panel is shown in. */
    val activity: Activity?
        get() {
            // The parent's context is tried first. Before the first attach, the activity reference
            // held by the state handler is used instead.
            var context: Context? = parentView?.context ?: stateHandler.activityRef?.get()
            // Unwraps ContextWrapper layers until an Activity appears. A chain that ends without
            // one gives null.
            while (context is ContextWrapper) {
                if (context is Activity) return context
                context = context.baseContext
            }
            return null
        }

    /**
     * Needs a FragmentActivity. A null activity or any other Activity type makes this cast throw.
     */
    val supportFragmentManager: FragmentManager
        get() = (activity as FragmentActivity).supportFragmentManager

    @LayoutRes
    protected abstract fun getLayoutResource(): Int

    /** The settings classes whose changes this tool records. */
    protected open fun getHistorySettings(): Array<Class<out Settings<*>>> = emptyArray()

    /** The history level of the tool's own undo/redo steps. */
    protected open fun getHistoryLevel(): Int = 1

    /** The licence feature the tool needs, if any. */
    open fun feature(): Feature? = null

    /**
     * A tool with no feature is always allowed. Otherwise the product licence decides.
     */
    fun allowedByLicense(): Boolean = feature()?.let { stateHandler.product.hasFeature(it) } ?: true

    open val isCancelable: Boolean get() = true

    open val isAcceptable: Boolean get() = true

    /** Called with the inflated view before it is added. */
    protected open fun preAttach(context: Context?, view: View) {}

    protected open fun onAttached(context: Context, panelView: View) {}

    protected abstract fun onDetached()

    /**
     * Called before the exit animation with [isCanceled] as [detach] got it (the first-commit panels clear their
     * selection on it); returns a delay in ms before the view goes.
     */
    protected open fun onBeforeDetach(panelView: View, isCanceled: Boolean): Int = 0

    /** The panel fades in while it slides up from below. */
    protected open fun createShowAnimator(panelView: View): Animator = AnimatorSet().apply {
        // Example: a view 400 px high starts 400 px below its place and fully transparent, and
        // ends at offset 0 and opaque after 300 ms.
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
        )
        addListener(LayerTypeRestorer(panelView))
        duration = 300L
    }

    /** The panel fades out while it slides down. */
    protected open fun createExitAnimator(panelView: View): Animator = AnimatorSet().apply {
        // Example: a view 400 px high slides from offset 0 down to 400 px while its alpha goes
        // from 1 to 0.
        playTogether(
            ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
        )
        addListener(LayerTypeRestorer(panelView))
        duration = 300L
    }

    /** Shows the panel in [parent]. */
    fun attach(parent: ViewGroup) {
        // A second attach while the panel is shown is ignored, so the layout is never inflated
        // twice.
        if (isAttached) return
        val context = parent.context
        // The parent supplies layout params, but the view is not added yet, so preAttach sees it
        // outside the hierarchy.
        val view = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false)
        preAttach(context, view)
        parentView = parent
        panelView = view
        parent.addView(view)
        isAttached = true
        // Taken before onAttached runs, so whatever onAttached changes in these settings is also
        // put back by revertChanges.
        startStates = getHistorySettings().associateWith { stateHandler.getSettingsModel(it).createSaveState() }
        onAttached(context, view)
        // While shown, the panel gets the state events its call table (the accessor maps) names; registered once its
        // views are bound, as the table's init call refreshes them.
        stateHandler.register(this)
        // Stops any animation still running from an earlier attach or detach before the new one
        // starts.
        runningAnimator?.cancel()
        runningAnimator = createShowAnimator(view).also { it.start() }
    }

    /** True if the panel may close now. */
    open fun canDetach(): Boolean = true

    /**
     * Closes the panel: accepting ([isCanceled] false) saves the end state to the editor's history.
     */
    fun detach(isCanceled: Boolean) {
        // Returns early when no view is held, which is the case before the first attach and after
        // a detach.
        val view = panelView ?: return
        if (!isAttached) return
        onBeforeDetach(view, isCanceled)
        // The end state is saved before onDetached, while the subclass is still bound. A cancel
        // saves nothing here, and detach itself never calls revertChanges.
        if (!isCanceled) saveEndState()
        onDetached()
        isAttached = false
        // Once unregistered, the panel gets no state events, even while its exit animation still
        // plays.
        stateHandler.unregister(this)
        runningAnimator?.cancel()
        runningAnimator = createExitAnimator(view).also {
            it.addListener(object : AnimatorListenerAdapter() {
                // Android also calls onAnimationEnd when an animation is cancelled, so a later
                // attach that cancels this exit still removes the old view.
                override fun onAnimationEnd(animation: Animator) {
                    (view.parent as? ViewGroup)?.removeView(view)
                }
            })
            it.start()
        }
        // Cleared at once rather than after the animation, so a repeated detach returns at the
        // first check.
        panelView = null
    }

    /** Called after the panel left the tool stack. */
    open fun onDetach() {}

    /** Called when [canDetach] kept the panel open. */
    open fun onDetachPrevented(isCancel: Boolean?) {}

    /** Binds the panel to the current settings again. */
    open fun refresh() {}

    /** Puts back the state the tool's settings had when the panel opened. */
    fun revertChanges() {
        // Only the settings captured at attach are restored. Before any attach, startStates is
        // null and this does nothing.
        startStates?.forEach { (type, state) -> stateHandler.getSettingsModel(type).revertState(state) }
    }

    /** Saves the tool's settings as one step of its own history level. */
    fun saveLocalState() {
        val types = getHistorySettings()
        // A panel with no history settings records no steps.
        if (types.isNotEmpty()) historyState.save(getHistoryLevel(), types)
    }

    /**
     * Undo and redo use the same level that saveLocalState writes to.
     */
    fun undoLocalState() = historyState.undo(getHistoryLevel())

    fun redoLocalState() = historyState.redo(getHistoryLevel())

    /** Saves the tool's settings as a step of the editor's history. */
    fun saveEndState() {
        val types = getHistorySettings()
        // Uses level 0 for the editor-wide history, while saveLocalState uses getHistoryLevel,
        // which is 1 unless a subclass overrides it.
        if (types.isNotEmpty()) historyState.save(0, types)
    }

    fun updateStageOverlapping(overlapping: Int) {
        stageOverlapping = overlapping
    }
}
