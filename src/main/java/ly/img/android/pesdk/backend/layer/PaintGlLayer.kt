package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * The layer of the brush tool: while the brush tool is open, a finger stroke becomes a stroke of
 * [BrushSettings.painting] (points relative to the image, painted with the brush of the settings);
 * a stroke too short to draw is discarded when the finger lifts.
 */
class PaintGlLayer(stateHandler: StateHandler, @JvmField val brushSettings: BrushSettings) : GlLayer(stateHandler), Painting.PaintingListener {

    constructor(stateHandler: StateHandler) : this(stateHandler, stateHandler.getStateModel(BrushSettings::class.java))

    /** Set when every stroke must be drawn again (after undo, or a new transformation). */
    @JvmField
    var needsFullRedraw = true

    private val loadState: LoadState = stateHandler.getStateModel(LoadState::class.java)

    private val imagePoint = FloatArray(2)

    init {
        brushSettings.painting.listeners.moveToEnd(this)
    }

    override val isRenderable: Boolean
        get() = brushSettings.painting.chunks.isNotEmpty() || brushSettings.painting.currentChunk != null

    override fun isTouchable(): Boolean = brushSettings.isInEditMode()

    override fun handleEvent(event: TouchEventChunk): Boolean {
        val painting = brushSettings.painting
        // A second finger makes the gesture a zoom: the stroke it began is dropped while short.
        if (event.event.pointerCount > 1) {
            painting.discardChunk()
            return false
        }
        if (!toImage(event)) return false
        if (event.needsReset || painting.currentChunk == null) {
            painting.startPaintChunk(brushSettings.createBrush())
        }
        painting.addPoint(imagePoint[0], imagePoint[1])
        if (event.isActionUp) painting.finishChunk()
        return true
    }

    /** The first touch point as a part of the image (0..1), through the inverse canvas transformation. */
    private fun toImage(event: TouchEventChunk): Boolean {
        val size = loadState.imageSize
        if (size.width <= 0 || size.height <= 0) return false
        val transformation = showState.getCanvasTransformation()
        val inverse = transformation.copyInverted()
        transformation.recycle()
        val position = event.mapTouchPosition()
        imagePoint[0] = position[0]
        imagePoint[1] = position[1]
        inverse.mapPoints(imagePoint)
        inverse.recycle()
        imagePoint[0] /= size.width
        imagePoint[1] /= size.height
        return true
    }

    fun applyPainting(painting: Painting) {
        needsFullRedraw = true
        scheduleUpdate()
    }

    fun onTransformationChanged(showState: EditorShowState) {
        applyShowState(showState)
        needsFullRedraw = true
        scheduleUpdate()
    }

    override fun onChunkStarted(painting: Painting, chunk: PaintChunk) = scheduleUpdate()

    override fun onChunkDiscarded(painting: Painting, chunk: PaintChunk) {
        needsFullRedraw = true
        scheduleUpdate()
    }

    override fun onChunkFinished(painting: Painting) = scheduleUpdate()

    override fun onRevert(painting: Painting) {
        needsFullRedraw = true
        scheduleUpdate()
    }

    /** BrushDrawer/BrushPathRenderer are built, but no code of the first commit calls them from this layer, so no strokes are drawn here. */
    override fun render(request: Request2) {
        needsFullRedraw = false
    }
}
