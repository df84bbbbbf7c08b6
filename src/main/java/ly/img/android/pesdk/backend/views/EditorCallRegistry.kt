/*
 * Supplies a CallProvider with fixed tables that map event-name strings to StateCall objects,
 * split into three maps plus one init call. All tables live in the companion object and are filled
 * once, in its init block, when the companion is first loaded. Each getter hands back those same
 * shared maps, so every EditorCallRegistry instance sees identical contents.
 */
package ly.img.android.pesdk.backend.views

import java.util.TreeMap

import ly.img.android.pesdk.backend.layer.BackgroundStateBinder
import ly.img.android.pesdk.backend.layer.EditorStateBinder
import ly.img.android.pesdk.backend.layer.FocusEnableCallback
import ly.img.android.pesdk.backend.layer.FocusHistoryCallback
import ly.img.android.pesdk.backend.layer.FocusResetCallback
import ly.img.android.pesdk.backend.layer.FocusShowCallback
import ly.img.android.pesdk.backend.layer.FrameHideCallback
import ly.img.android.pesdk.backend.layer.FrameRefreshCallback
import ly.img.android.pesdk.backend.layer.FrameResetCallback
import ly.img.android.pesdk.backend.layer.FrameShowCallback
import ly.img.android.pesdk.backend.layer.FrameUpdateCallback
import ly.img.android.pesdk.backend.layer.ImageRectCallback
import ly.img.android.pesdk.backend.layer.LayerStateBinder
import ly.img.android.pesdk.backend.layer.ViewStateBinder
import ly.img.android.pesdk.backend.model.CallProvider

class EditorCallRegistry : CallProvider {

    override fun getSynchronyCalls(): Map<String, CallProvider.StateCall> {
        return Companion.synchronyCalls
    }

    override fun getMainThreadCalls(): Map<String, CallProvider.StateCall> {
        return Companion.mainThreadCalls
    }

    override fun getWorkerThreadCalls(): Map<String, CallProvider.StateCall> {
        return Companion.workerThreadCalls
    }

    override fun getInitCall(): CallProvider.StateCall {
        return Companion.initCall
    }

    companion object {
        /**
         * TreeMap keeps keys in sorted string order, so iterating a table visits event names
         * alphabetically rather than in insertion order.
         */
        @JvmField
        val synchronyCalls = TreeMap<String, CallProvider.StateCall>()
        @JvmField
        val mainThreadCalls = TreeMap<String, CallProvider.StateCall>()
        /**
         * No entries are ever added here, so getWorkerThreadCalls returns an empty map.
         */
        @JvmField
        val workerThreadCalls = TreeMap<String, CallProvider.StateCall>()

        /**
         * Kept out of every map and reachable only through getInitCall.
         */
        @JvmField
        val initCall: CallProvider.StateCall = LayerStateBinder(1)

        init {
            synchronyCalls["EditorShowState.PAUSE"] = ImageRectCallback(1)
            synchronyCalls["EditorShowState.PREVIEW_DIRTY"] = FrameUpdateCallback(1)
            synchronyCalls["EditorShowState.RESUME"] = FrameShowCallback(1)
            synchronyCalls["EditorShowState.TRANSFORMATION"] = FrameHideCallback(1)
            synchronyCalls["LayerListSettings.BACKGROUND_COLOR"] = BackgroundStateBinder(1)
            synchronyCalls["LayerListSettings.LAYER_LIST"] = FrameResetCallback(1)
            synchronyCalls["LayerListSettings.PREVIEW_DIRTY"] = FocusShowCallback(1)
            synchronyCalls["LoadState.SOURCE_INFO"] = ViewStateBinder(1)
            synchronyCalls["TransformSettings.CROP_RECT_TRANSLATE"] = FocusHistoryCallback(1)


            // EditorShowState.TRANSFORMATION is also bound in synchronyCalls to a different
            // callback; each table holds one entry per key, so a repeated key within one table
            // replaces the earlier entry.
            mainThreadCalls["EditorShowState.PREVIEW_IS_READY"] = FocusResetCallback(1)
            mainThreadCalls["EditorShowState.STAGE_OVERLAP"] = FocusEnableCallback(1)
            mainThreadCalls["EditorShowState.TRANSFORMATION"] = EditorStateBinder(1)
            mainThreadCalls["EditorShowState.UI_OVERLAY_INVALID"] = FrameRefreshCallback(1)
        }
    }
}
