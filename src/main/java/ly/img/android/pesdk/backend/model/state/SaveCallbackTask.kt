/*
 * Runs the save state's current save handler with the handler and both Uris, then clears that
 * handler, so a later run finds null and calls nothing.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Small helper task to invoke the [SaveCallback]
 */
class SaveCallbackTask(private val saveState: EditorSaveState, private val stateHandler: StateHandler,
                       private val sourceUri: Uri?, private val resultUri: Uri?)
    : ThreadUtils.ThreadTask() {
    override fun run() {
        saveState.saveHandler?.invokeCallback(stateHandler, sourceUri, resultUri)
        saveState.saveHandler = null
    }

}
