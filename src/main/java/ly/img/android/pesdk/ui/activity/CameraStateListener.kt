/*
 * Reacts to any camera state event by releasing the preview activity's camera, but only while that
 * camera is started.
 */
package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.utils.DelayedEventDispatcher

internal class CameraStateListener(
    private val activity: CameraPreviewActivity
) : DelayedEventDispatcher.Callback2<Enum<*>> {

    override fun onEvent(eventName: Enum<*>) {
        if (activity.isCameraStarted) {
            activity.releaseCamera(false)

        }
    }

}
