/*
 * Delivers the export result to a SaveCallback and then calls ThreadUtils.finishTask. The callback
 * runs first, so an exception thrown in it skips finishTask.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Small helper task to invoke the [SaveCallback]
 */
class SaveFinishTask(private val saveCallback: SaveCallback, private val stateHandler: StateHandler,
                     private val sourceUri: Uri?, private val resultUri: Uri?) : ThreadUtils.ThreadTask() {

    override fun run() {
        saveCallback.invokeCallback(stateHandler, sourceUri, resultUri)
        ThreadUtils.finishTask()
    }

}
