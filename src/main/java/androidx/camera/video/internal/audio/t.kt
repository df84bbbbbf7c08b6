/*
 * Dispatches one of three actions when run, choosing the branch from [a] and casting [b] to the
 * type that branch expects; a target of the wrong type throws ClassCastException.
 */
package androidx.camera.video.internal.audio

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import ly.img.android.pesdk.ui.panels.FilterPreviewView

/** Runs the task selected by [a] on the target [b]. */
class t(instance: Any?, arg: Int) : Runnable {
    @JvmField
    val a: Int = arg

    @JvmField
    val b: Any? = instance

    override fun run() {
        // Any value other than 0 or 1, negatives included, takes the FilterPreviewView branch.
        when (a) {
            0 -> (b as v).b()
            1 -> {
                val observer = b as com.oney.WebRTCModule.s
                val params: WritableMap = Arguments.createMap()
                params.putInt("pcId", observer.b)
                observer.i.sendEvent("peerConnectionOnRenegotiationNeeded", params)
            }

            else -> (b as FilterPreviewView).c()
        }
    }
}
