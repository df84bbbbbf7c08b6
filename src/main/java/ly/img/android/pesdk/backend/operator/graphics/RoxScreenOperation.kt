/*
 * Each call builds a preview request for the crop area, fetches it as a texture and, when the view
 * has an area, draws it over the transformed crop rectangle. The texture is returned whether or
 * not it was drawn, and null when the source had none.
 */
package ly.img.android.pesdk.backend.operator.graphics

import android.graphics.RectF
import kotlin.math.max
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.operator.rox.models.RoxLayerModel

/**
 * Last step of the preview chain: asks the chain for the crop area of the image at about the
 * resolution it has on screen and draws it where the show state places it (its canvas
 * transformation) onto the editor's surface.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor: Float = 1f

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }

    private val screenShape by SetupInit { GlRect() }

    private val drawProgram by SetupInit { GlProgramShapeDraw() }

    override fun doOperation(requested: RoxLayerModel): GlTexture? {
        val showState = showState
        val cropRect = showState.getCropRect()
        val onScreen = showState.getTransformedCropRect()

        // A pooled request, given back with recycle as soon as the source has answered.
        val request = Request2.requestPool.obtain()
        request.previewMode = true
        // One source pixel per screen pixel, never more than the image has.
        request.sampleScale = max(1f, cropRect.width() / max(1f, onScreen.width()))
        request.setRegion(cropRect)
        val texture = requestSourceAsTextureOrNull(request)
        request.recycle()

        val viewRect = showState.viewRect
        if (texture != null && viewRect.width() > 0 && viewRect.height() > 0) {
            screenShape.setShape(onScreen, null, RectF(viewRect))
            screenShape.enable(drawProgram)
            drawProgram.bindImage(texture)
            screenShape.draw()
            screenShape.disable()
        }
        // Both rectangles are recycled on the drawn and the skipped path alike, after their last
        // use in setShape.
        cropRect.recycle()
        onScreen.recycle()
        return texture
    }
}
