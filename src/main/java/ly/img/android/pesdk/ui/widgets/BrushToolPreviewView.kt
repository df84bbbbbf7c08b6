/*
 * Previews a brush by stamping its bitmap along a fixed zig-zag path through four relative points.
 * onSizeChanged builds an inset RectMapper for the new size, then rebuildStroke creates a new
 * chunk and BrushPathRenderer from the current color, size and hardness. rebuildStroke is called
 * only from onSizeChanged, so changes made through the setters appear only after the next size
 * change. The view's hardware layer uses a color matrix that tints everything drawn in it with the
 * brush color. onDraw walks the path and draws a stamp at fixed steps.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import ly.img.android.pesdk.backend.brush.drawer.BrushPathRenderer
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.chunk.RectRecycler
import ly.img.android.pesdk.utils.RectMapper

class BrushToolPreviewView : RecyclerView {
    var previewRenderer: BrushPathRenderer? = null
    var relativeContext: RectMapper? = null
        private set
    private val painting: Painting = Painting()
    /**
     * The default size, which onSizeChanged also adds into the margin.
     */
    private var brushSize = 0.05f.toDouble()

    constructor(context: Context, set: AttributeSet?) : super(context, set, 0) {
        // RecyclerView skips drawing by default, so this is needed for onDraw to run.
        this.setWillNotDraw(false)
    }

    private var brushHardness: Float = 1f

    private var brushColor: Int = Color.WHITE

    fun setColor(color: Int) {
        brushColor = color
    }

    fun setHardness(hardness: Float) {
        brushHardness = hardness
    }

    fun setSize(size: Double) {
        brushSize = size
    }

    private fun rebuildStroke() {
        val brush = Brush(brushColor, brushSize, brushHardness.toDouble())
        // Clearing first leaves exactly one chunk in the painting.
        painting.chunks.clear()
        val chunk = painting.startPaintChunk2(brush)
        // The four points form a zig-zag in relative coordinates from 0 to 1.
        painting.addPoint(0f, 0f)
        painting.addPoint(0.25f, 1f)
        painting.addPoint(0.5f, 0f)
        painting.addPoint(1f, 1f)
        painting.finishChunk()
        val relativeContext = this.relativeContext
        // relativeContext is set in onSizeChanged just before this runs.
        previewRenderer = BrushPathRenderer(chunk, relativeContext)
        val color = previewRenderer?.chunk?.brush?.color ?: Color.WHITE
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The matrix drops the source RGB and adds the brush color's channels as constant offsets,
        // passing alpha through. For example, brush red (255, 0, 0) makes every stamped pixel red
        // with its own alpha. The brush alpha is then applied through paint.alpha.
        paint.colorFilter = ColorMatrixColorFilter(floatArrayOf(
                0F, 0F, 0F, 0F, Color.red(color).toFloat(),
                0F, 0F, 0F, 0F, Color.green(color).toFloat(),
                0F, 0F, 0F, 0F, Color.blue(color).toFloat(),
                0F, 0F, 0F, 1F, 0F))

        paint.alpha = Color.alpha(color)
        this.setLayerType(LAYER_TYPE_HARDWARE, paint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn before the first stroke is built.
        val pathRenderer = previewRenderer ?: return
        // Stamps the brush bitmap at evenly spaced points along the preview path
        synchronized(pathRenderer) {
            pathRenderer.buildPath()
            val pathLength = pathRenderer.pathMeasure.length
            val relativeContext = pathRenderer.relativeContext ?: throw RuntimeException("call setChunk(...) before use")
            val brushDrawer = pathRenderer.brushDrawer ?: throw RuntimeException("call setChunk(...) before use")
            val chunk = pathRenderer.chunk ?: throw RuntimeException("call setChunk(...) before use")
            val elementDetail = relativeContext.minSide.toDouble()
            val brushStepsMinimum = 1 / elementDetail
            // This gives at least one pixel per step; for example, minSide 200 with stepDistance
            // 0.01 gives max(0.005, 0.01) × 200 = 2 pixels.
            val step = max(brushStepsMinimum, chunk.brush.stepDistance) * elementDetail

            var distance = 0f
            while (distance < pathLength) {
                pathRenderer.pathMeasure.getPosTan(distance, pathRenderer.sampledPoint, pathRenderer.tangent)
                pathRenderer.sampledPoint = pathRenderer.sampledPoint
                val pointX = pathRenderer.sampledPoint[0]
                val pointY = pathRenderer.sampledPoint[1]
                // The sampled point becomes a fraction of the mapper's rect, and the brush
                // drawer's own mapper converts that fraction back into its coordinates.
                val relX = (pointX.toDouble() - relativeContext.left) / relativeContext.width
                val relY = (pointY.toDouble() - relativeContext.top) / relativeContext.height
                canvas?.drawBitmap(brushDrawer.brushBitmapLazy.value, brushDrawer.relativeContext.getRelativeX(relX) - brushDrawer.scaledRadius, brushDrawer.relativeContext.getRelativeY(relY) - brushDrawer.scaledSpacing, brushDrawer.brushPaint)
                distance += step.toFloat()
            }
            // The path measure is reset after each pass, and buildPath refills it on the next
            // draw.
            pathRenderer.pathMeasure.setPath(null, false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For example, brushSize 0.05 at density 3 gives ceil(30.05) = 31 pixels on each side.
        val margin = kotlin.math.ceil(brushSize + resources.displayMetrics.density * 10f).toInt()
        relativeContext = RectMapper(RectRecycler.obtainWithBounds(margin, margin, w - margin, h - margin))
        rebuildStroke()
    }
}
