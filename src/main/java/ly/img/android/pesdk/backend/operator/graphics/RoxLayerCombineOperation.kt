/*
 * Collects renderable GlLayer objects under the layer list's read lock, then, outside the lock,
 * copies the source into the one frame buffer it owns and has each layer render onto it in list
 * order. With nothing to draw, the source itself is returned and the frame buffer is left
 * untouched.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.Color
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

/**
 * Draws the GL layers of the layer list (stickers, texts, frames, overlays ...) over the image:
 * the source is copied into the operation's frame buffer, then every renderable GL layer renders
 * the request into it, the bottom layer first.
 */
class RoxLayerCombineOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 2f

    private val layerListSettings by lazy { stateHandler.getStateModel(LayerListSettings::class.java) }

    private val frameBufferTexture by SetupInit { GlFrameBufferTexture(1, 1) }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val request = Request2.requestPool.obtainFrom(requested)
        val source = requestSourceAsTexture(request)

        val layers = ArrayList<GlLayer>()
        val layerList = layerListSettings
        // Only the collection is locked and rendering happens after release; finally unlocks even
        // if a settings getter throws.
        layerList.lockRead()
        try {
            for (settings in layerList.layerSettingsList) {
                // Only layers that were made already are drawn; a layer is made by its tool.
                val layer = if (settings.hasLayer) settings.layer else null
                if (layer is GlLayer && layer.isRenderable) {
                    layers.add(layer)
                }
            }
        } finally {
            layerList.unlockRead()
        }

        // Example: two entries, one without a layer and one not renderable, leave layers empty, so
        // request is recycled and the source goes on unchanged.
        if (layers.isEmpty()) {
            request.recycle()
            return source
        }

        val target = frameBufferTexture
        GlFrameBufferTexture.copyTexture(target, source)
        try {
            target.startRecord(Color.TRANSPARENT, false)
            for (layer in layers) {
                layer.render(request)
            }
        } finally {
            // Runs even when a layer's render throws, as does the recycle after it, so each return
            // path recycles request exactly once.
            target.stopRecord()
            request.recycle()
        }
        return target
    }
}
