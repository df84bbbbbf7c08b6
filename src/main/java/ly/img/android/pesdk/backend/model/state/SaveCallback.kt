/*
 * Wraps a callback that takes the state handler, source Uri and result Uri; invokeCallback passes
 * all three on unchanged, and either Uri may be null.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class SaveCallback(val callback: (StateHandler, Uri?, Uri?) -> Unit) {
    fun invokeCallback(stateHandler: StateHandler, sourceUri: Uri?, resultUri: Uri?) {
        callback.invoke(stateHandler, sourceUri, resultUri)
    }
}
