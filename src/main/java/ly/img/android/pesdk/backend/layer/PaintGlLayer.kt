/*
 * Turns touch strokes into brush chunks of the painting and renders them on the GPU. handleEvent
 * maps the first pointer into image fractions and feeds them to Painting. Listener calls either
 * schedule an incremental update or, for discards, reverts and new transformations, set
 * needsFullRedraw. render clears and restarts when needed, stamps each chunk from drawnChunks and
 * chunkOffset into chunkTexture, and colours that into the accumulating paintTexture. It then
 * draws paintTexture over the request's crop region with premultiplied blending.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import java.util.IdentityHashMap
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.GlPointBuffer
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.programs.ProgramBase
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.brush.drawer.BrushPathRenderer
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Request2
import ly.img.android.pesdk.backend.opengl.programs.SimpleTwoLocationProgram
import ly.img.android.pesdk.backend.programs.GlProgramFrameOpacity
import ly.img.android.pesdk.utils.RectMapper
import ly.img.android.pesdk.utils.TouchEventChunk

/**
 * The layer of the brush tool: while the brush tool is open, a finger stroke becomes a stroke of
 * [BrushSettings.painting] (points relative to the image, painted with the brush of the settings);
 * a stroke too short to draw is discarded when the finger lifts.
 * The strokes are stamped (BrushPathRenderer) into a texture of the image's size, a stroke resuming
 * where the last render ended, and that texture is drawn over the image in [render].
 */
class PaintGlLayer(stateHandler: StateHandler, @JvmField val brushSettings: BrushSettings) : GlLayer(stateHandler), Painting.PaintingListener {

    constructor(stateHandler: StateHandler) : this(stateHandler, stateHandler.getStateModel(BrushSettings::class.java))

    /** Set when every stroke must be drawn again (after undo, or a new transformation). */
    @JvmField
    var needsFullRedraw = true

    private val loadState: LoadState = stateHandler.getStateModel(LoadState::class.java)

    /**
     * One reused buffer for the mapped touch point; toImage writes it and handleEvent reads it
     * right after.
     */
    private val imagePoint = FloatArray(2)

    /** The strokes drawn so far, coloured; the image's top row is the texture's first row. */
    private val paintTexture by SetupInit { GlFrameBufferTexture(1, 1) }
    /** The white stamps of one render's new part of a stroke, coloured into [paintTexture] after. */
    private val chunkTexture by SetupInit { GlFrameBufferTexture(1, 1) }
    private val stampBuffer by SetupInit { GlPointBuffer() }
    private val colorProgram by SetupInit { SimpleTwoLocationProgram(ShaderSource(ProgramBase.DEFAULT_VERTEX_SOURCE), FragmentShader(CHUNK_COLOR_SOURCE)) }
    private val paintRect by SetupInit { GlRect() }
    private val paintDrawProgram by SetupInit { GlProgramFrameOpacity() }

    /** Maps a point of the painting (0..1 of the image) to GL coordinates, top at 1 like GlRect. */
    private val paintTransformation = Transformation2.obtainPermanent().apply {
        // Example: the point (0.25, 0.5) becomes (2·0.25 − 1, 1 − 2·0.5) = (−0.5, 0), and (0, 0)
        // lands at (−1, 1), the top-left.
        setScale(2f, -2f)
        postTranslate(-1f, 1f)
    }
    /**
     * Keyed by identity, so each chunk object keeps its own renderer across renders; a full redraw
     * drops the entries of chunks that are no longer in the painting.
     */
    private val chunkRenderers = IdentityHashMap<PaintChunk, BrushPathRenderer>()
    /** Chunks before this index are drawn completely; the one at it resumes at [chunkOffset]. */
    private var drawnChunks = 0
    private var chunkOffset = 0f
    private val imageRect = RectF()

    init {
        brushSettings.painting.listeners.moveToEnd(this)
    }

    /**
     * True as soon as a stroke is in progress, even before any stroke is finished.
     */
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
        // Without a known image size toImage fails and the event is left unhandled.
        if (!toImage(event)) return false
        // A new chunk starts on a gesture's first event, or whenever the painting has no current
        // chunk, using a brush built from the current settings.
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
        // The canvas transformation maps image pixels to view pixels, so its inverse brings the
        // touch back to image pixels; both pooled copies are recycled once used. On a 2000 x 1000
        // image, a touch that maps to (500, 250) becomes (0.25, 0.25); points off the image fall
        // outside 0..1 and are kept as they are.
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

    /**
     * Starting or finishing a chunk only adds stamps, so an incremental update is enough.
     */
    override fun onChunkStarted(painting: Painting, chunk: PaintChunk) = scheduleUpdate()

    override fun onChunkDiscarded(painting: Painting, chunk: PaintChunk) {
        // Stamps already in paintTexture cannot be taken out one stroke at a time, so removing a
        // chunk means clearing the texture and drawing every remaining stroke again.
        needsFullRedraw = true
        scheduleUpdate()
    }

    override fun onChunkFinished(painting: Painting) = scheduleUpdate()

    override fun onRevert(painting: Painting) {
        needsFullRedraw = true
        scheduleUpdate()
    }

    /** Stamps what is new of the painting into the paint texture, then draws it over the request. */
    override fun render(request: Request2) {
        val size = loadState.imageSize
        if (size.width <= 0 || size.height <= 0) return
        // Like the frame layer, at most half the texture limit; the brush size follows the scale.
        val scale = min(1f, GlTexture.maxTextureSize / 2f / max(size.width, size.height))
        val width = (size.width * scale).roundToInt()
        val height = (size.height * scale).roundToInt()
        // After a size change the stamped content no longer fits the textures, so a full redraw is
        // forced.
        if (paintTexture.width != width || paintTexture.height != height) {
            paintTexture.setSize(width, height)
            chunkTexture.setSize(width, height)
            needsFullRedraw = true
        }
        val chunks = brushSettings.painting.chunks
        if (needsFullRedraw) {
            needsFullRedraw = false
            drawnChunks = 0
            chunkOffset = 0f
            // Recording nothing with the clear flag set leaves the paint texture fully
            // transparent.
            paintTexture.startRecord(Color.TRANSPARENT, true)
            paintTexture.stopRecord()
            // The lock is held only around each read of the list, never while stamping.
            chunks.lock()
            try {
                chunkRenderers.keys.retainAll(chunks)
            } finally {
                chunks.unlock()
            }
        }
        val context = RectMapper(Rect(0, 0, width, height))
        GLES20.glEnable(GLES20.GL_BLEND)
        // ONE with ONE_MINUS_SRC_ALPHA composites premultiplied colour over what is already drawn,
        // which matches the colour shader's premultiplied output.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        while (true) {
            chunks.lock()
            val chunk = try {
                // The loop ends past the last chunk; between renders, drawnChunks points at the
                // first chunk not yet complete.
                chunks.getOrNull(drawnChunks)
            } finally {
                chunks.unlock()
            } ?: break
            // Read before drawing: a stroke finished by then has all its points in the path.
            val finished = chunk.finished
            val renderer = chunkRenderers.getOrPut(chunk) { BrushPathRenderer() }
            renderer.setChunk2(chunk, context)
            renderer.lineBuffer = stampBuffer
            renderer.colorProgram = colorProgram
            val limit = intArrayOf(Int.MAX_VALUE)
            // Cleared for every chunk, so this texture holds only the new stamps of one stroke in
            // this render.
            chunkTexture.startRecord(Color.TRANSPARENT, true)
            val offset = renderer.drawSegments(paintTransformation, chunkOffset, limit)
            chunkTexture.stopRecord()
            // An unchanged offset means nothing new was stamped, so the colouring pass is skipped.
            if (offset != chunkOffset) {
                // The new stamps in the stroke's colour onto the strokes drawn before.
                paintTexture.startRecord(Color.TRANSPARENT, false)
                renderer.bindColorProgram(chunkTexture).draw()
                paintTexture.stopRecord()
            }
            // An unfinished stroke, or a limit that drawSegments set to -1, stops the loop here
            // and keeps the returned offset, so the next render resumes at that point of the same
            // chunk. Only a finished stroke drawn to its end moves on to the next chunk at offset
            // 0.
            if (!finished || limit[0] == -1) {
                chunkOffset = offset
                break
            }
            drawnChunks++
            chunkOffset = 0f
        }

        imageRect.set(0f, 0f, size.width.toFloat(), size.height.toFloat())
        // The paint texture covers the whole image; setShape places it for the request's crop rect
        // and region.
        paintRect.setShape(imageRect, request.cropRect, request.region)
        paintRect.setTextureRect(imageRect, null, imageRect)
        paintDrawProgram.apply {
            useProgram(false)
            paintRect.enable(this)
            // Uniform locations are looked up once and then cached; -1 marks one not fetched yet.
            if (imageLocation == -1) imageLocation = getUniformLocation("u_image")
            paintTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0)
            if (colorMatrixLocation == -1) colorMatrixLocation = getUniformLocation("u_colorMatrix")
            // An identity colour matrix and a zero offset leave the paint colours unchanged.
            Matrix.setIdentityM(colorMatrix, 0)
            GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0)
            if (colorOffsetLocation == -1) colorOffsetLocation = getUniformLocation("u_colorOffset")
            GLES20.glUniform4f(colorOffsetLocation, 0f, 0f, 0f, 0f)
            paintRect.draw()
            paintRect.disable()
        }
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /** The GL objects go; the strokes are drawn again in full into new ones. */
    override fun onRelease() {
        // chunkRenderers is kept, and its renderers are reused when the next render stamps all
        // chunks again.
        paintTexture.releaseGlContext()
        chunkTexture.releaseGlContext()
        stampBuffer.releaseGlContext()
        needsFullRedraw = true
    }

    /**
     * Example: a stamp with alpha 0.5 and u_color (0.8, 0, 0, 1) gives (0.4, 0, 0, 0.5), a
     * premultiplied half-opaque colour.
     */
    companion object {
        /** A stroke's stamps (white, premultiplied) in the brush colour (u_color, premultiplied). */
        private const val CHUNK_COLOR_SOURCE = """precision mediump float;
varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;
uniform vec4 u_color;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord).a * u_color;
}"""
    }
}
