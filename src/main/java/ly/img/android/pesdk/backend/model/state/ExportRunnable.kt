/*
 * Renders an export off-screen and hands the result to a callback. It takes the save state's
 * handler, or builds a new one from its parent settings, then loads the source info and sets a
 * fixed view size. Next it chains the export operations into a renderer, renders frames until
 * saving stops, and schedules SaveFinishTask with the source and output Uris.
 */
package ly.img.android.pesdk.backend.model.state

import com.alrolio.android.R
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.graphics.RoxOperation
import ly.img.android.pesdk.backend.operator.graphics.RoxOperator
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.utils.ClassArrayLoader
import ly.img.android.pesdk.utils.DebugLog
import ly.img.android.pesdk.utils.ThreadUtils

internal class ExportRunnable(private val saveState: EditorSaveState, private val activity: EditorActivity,
                              private val saveCallback: SaveCallback) : Runnable {

    override fun run() {

        // A new StateHandler is built only when the save state has none, and the cast throws if
        // parentHandler is not a SettingsList.
        val stateHandler = saveState.handler ?: StateHandler(activity, saveState.parentHandler as SettingsList)

        stateHandler[LoadState::class].loadSourceInfo()
        val showState = stateHandler[EditorShowState::class]
        showState.viewRect.set(0, 0, 1000, 1000)
        // The view rect must be set before this size event is sent, so listeners read the new
        // size.
        showState.dispatchEvent("EditorShowState.CHANGE_SIZE", false)

        val renderer = RoxOperator(stateHandler, true)
        renderer.chainOperations(ClassArrayLoader.recursiveClassArrayLoad(R.array.imgly_operator_export_stack, RoxOperation::class.java), true)

        // only dispatch the start event if no export is running yet
        val progressState = stateHandler[ProgressState::class]
        if (progressState.finished.compareAndSet(false, true)) {
            progressState.dispatchEvent("ProgressState.EXPORT_START", false)
        }


        DebugLog.logValues("Renderer", "start rendering")
        // render frames as long as the save state is still saving
        while (true) {
            DebugLog.logValues("Renderer", "render frame")
            // isSaving is checked only after each render, so at least one frame is rendered even
            // when saving has already stopped.
            renderer.render(false)
            DebugLog.logValues("Renderer", "after render frame")
            if (!saveState.isSaving) {
                break
            }

        }
        DebugLog.logValues("Renderer", "render done")

        val sourceUri = stateHandler[LoadSettings::class].source
        val resultUri = saveState.outputUri

        // The callback is not called on this thread directly; it is handed to ThreadUtils as a
        // task.
        ThreadUtils.runTask(SaveFinishTask(saveCallback, stateHandler, sourceUri, resultUri))
    }
}
