/*
 * Turns a paint chunk's recorded points into a smoothed Android Path and stamps brush tips along
 * it as OpenGL point sprites. setChunk2 binds a chunk and its rect mapping and creates a
 * BrushDrawer. buildPath appends cubic segments for points added since its last call. drawSegments
 * samples the path at fixed steps from a caller-supplied offset, converts the samples to relative
 * coordinates and then through a transformation, and draws them, returning the offset to resume
 * from. bindColorProgram tints a chunk texture with the brush color through the externally
 * assigned colorProgram.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.opengl.GLES20
import ly.img.android.opengl.EglErrorFormatter
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlPointBuffer
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.model.chunk.Transformation2
import ly.img.android.pesdk.backend.opengl.programs.SimpleTwoLocationProgram
import ly.img.android.pesdk.utils.FloatList
import ly.img.android.pesdk.utils.RectMapper
import kotlin.math.max

class BrushPathRenderer() {

  private var relativeContext: RectMapper? = null
  private var chunk: PaintChunk? = null
  private var brushDrawer: BrushDrawer? = null

  /**
   * Index of the next chunk point not yet appended to the path; reset to 0 whenever setChunk2
   * switches chunks.
   */
  private var pointIndex: Int = 0

  var lineBuffer: GlPointBuffer? = null
  var colorProgram: SimpleTwoLocationProgram? = null

  /**
   * Scratch arrays reused across samples to avoid allocating per point.
   */
  private var sampledPoint = floatArrayOf(0f, 0f)
  private val tangentPoint = floatArrayOf(0f, 0f)
  private val androidPathObj = Path()
  private val androidPathMeasure = PathMeasure()
  private val pointList = FloatList()


  /**
   * Scratch slots for the four neighbouring points that buildPath needs for one cubic segment.
   */
  private val prevPrevPoint = floatArrayOf(0f, 0f)
  private val prevPoint = floatArrayOf(0f, 0f)
  private val curPoint = floatArrayOf(0f, 0f)
  private val nextPoint = floatArrayOf(0f, 0f)


  constructor(chunk: PaintChunk, relativeContext: RectMapper) : this() {
    setChunk2(chunk, relativeContext)
  }


  /**
   * limit[0] is a stamp budget decremented per sample and left at -1 when path remains. For
   * example, length 100, step 10, nextOffset 5 and limit 3 sample at 5, 15 and 25, return 35 and
   * leave limit -1.
   */
  @Synchronized
  fun drawSegments(matrix: Transformation2, nextOffset: Float, limit: IntArray): Float {
    buildPath()
    val relativeContext = relativeContext ?: throw RuntimeException("call setChunk(...) before use")
    val brushDrawer = brushDrawer ?: throw RuntimeException("call setChunk(...) before use")
    val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
    brushDrawer.setupGl()
    val length = androidPathMeasure.length
    // The step in pixels is the brush step distance times minSide, never under one pixel;
    // stepDistance 0.005 with minSide 800 gives 4.
    val step = max(chunk.brush.stepDistance, 1 / relativeContext.minSide) * relativeContext.minSide
    var offset = nextOffset
    var position = sampledPoint
    var tangent = tangentPoint
    pointList.size = 0

    val points = chunk.points

    // A finished stroke shorter than one step is drawn as a single dot.
    if (chunk.finished && length < step && offset < step && points.size > 0) {
      // Uses the first chunk point as read, without the pixel-to-relative conversion the sampling
      // branch applies. Advancing offset by one step means a later call with the returned offset
      // fails offset < step and does not redraw the dot.
      position = FloatArray(2)
      points.read(0, position)
      sampledPoint = position

      for (a in 0 until 10) {
        pointList.add(sampledPoint)
      }

      offset += step.toFloat()
    } else {
      while (offset < length && limit[0]-- > 0) {
        // getPosTan yields a pixel position, which is converted to 0..1 within the context rect;
        // with left 100 and width 800, x 500 becomes 0.5.
        androidPathMeasure.getPosTan(offset, position, tangent)
        sampledPoint = position
        position[0] = ((position[0] - relativeContext.left) / relativeContext.width).toFloat()
        position[1] = ((position[1] - relativeContext.top) / relativeContext.height).toFloat()
        pointList.add(position)

        offset += step.toFloat()
      }
    }
    if (offset < length) {
      limit[0] = -1
    }


    // Transforms the points in place; the count is in pairs because the list holds x, y floats.
    matrix.mapPoints(pointList.data, 0, pointList.data, 0, pointList.size shr 1)
    if (pointList.size > 0) {
      val buffer = lineBuffer
      if (buffer != null) {
        buffer.upload(pointList)
        buffer.bindToProgram(brushDrawer.bindStampProgram())
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, buffer.floatCount/ 2 )

        val bufferId = buffer.bufferId
        if (bufferId != -1) {
          GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)
          GlObject.deleteVBO(buffer.glObjectId)
          GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
          EglErrorFormatter.checkError()
        }
      }
    }

    // Detaches the measured path; the next drawSegments call measures it again through buildPath,
    // which it always calls first.
    androidPathMeasure.setPath(null, false)

    return offset
  }

  /**
   * Throws unless colorProgram was assigned. The color is premultiplied by its alpha: alpha 128
   * with red 255 gives roughly 0.502 for both r and a.
   */
  fun bindColorProgram(chunkTexture: GlFrameBufferTexture): SimpleTwoLocationProgram {
    val program = colorProgram ?: throw RuntimeException("call setupForGl()")
    program.use()
    if (program.firstLocation == -1) {
      program.firstLocation = program.getUniform("u_image")
    }
    chunkTexture.bindToUnit(program.firstLocation, GLES20.GL_TEXTURE0)
    val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")
    val brush = chunk.brush

    // Premultiplied brush color.
    val alpha = Color.alpha(brush.color) / 255f
    val r = Color.red(brush.color) * alpha / 255f
    val g = Color.green(brush.color) * alpha / 255f
    val b = Color.blue(brush.color) * alpha / 255f
    val a = Color.alpha(brush.color) / 255f
    if (program.secondLocation == -1) {
      program.secondLocation = program.getUniform("u_color")
    }
    GLES20.glUniform4f(program.secondLocation, r, g, b, a)
    return program
  }


  fun setChunk2(chunk: PaintChunk, relativeContext: RectMapper) {
    // The same chunk instance with an equal mapping keeps the built path and drawer. Anything else
    // clears the path and resets pointIndex, so buildPath starts again from the first point.
    if (chunk === this.chunk && this.relativeContext == relativeContext) {
      return
    }
    this.relativeContext = relativeContext
    this.chunk = chunk
    androidPathObj.reset()

    val brush = chunk.brush
    brushDrawer = BrushDrawer(brush, relativeContext)

    pointIndex = 0
  }

  /**
   * Extends the path with cubic curves through the points added since the last call.
   */
  @Synchronized
  fun buildPath() {
    // Synchronized together with drawSegments, so the path and its measure are not rebuilt while
    // being sampled.
    val relativeContext = relativeContext ?: throw RuntimeException("call setChunk(...) before use")
    val chunk = chunk ?: throw RuntimeException("call setChunk(...) before use")

    var i = pointIndex

    val points = chunk.points
    // Points are stored as x, y pairs, so this is the index of the last whole point.
    var lastIndex = (points.size shr 1) - 1

    if (i == 0) {
      val firstPoint = prevPrevPoint
      points.read(i, firstPoint)
      relativeContext.mapPoint(firstPoint)
      androidPathObj.moveTo(firstPoint[0], firstPoint[1])
      i++
      pointIndex = 1
    }

    // Each new point i adds a cubic from point i-1 to point i. The first control point is prev +
    // (cur - prevPrev) / 3, using prev when there is no i-2. The second control point is cur -
    // (next - prev) / 3, or cur - (cur - prev) / 3 at the last point. For example, prev (0,0), cur
    // (3,0) and next (6,3) give controls (1,0) and (1,-1).
    while (i <= lastIndex) {

      val curP = curPoint
      points.read(i, curP)
      relativeContext.mapPoint(curP)

      val preP = prevPoint
      points.read(i - 1, preP)
      relativeContext.mapPoint(preP)

      val hasNextP = i < lastIndex
      var nextP: FloatArray? = null

      if (hasNextP) {
        nextP = nextPoint
        points.read(i + 1, nextP)
        relativeContext.mapPoint(nextP)
      }

      val hasPrePrevP = i >= 2
      var prePrevP: FloatArray = preP

      if (hasPrePrevP) {
        prePrevP = prevPrevPoint
        points.read(i - 2, prePrevP)
        relativeContext.mapPoint(prePrevP)
      }

      var hX: Float
      var hY: Float

      if (nextP == null) {
        hX = (curP[0] - preP[0]) / 3f
        hY = (curP[1] - preP[1]) / 3f
      } else {
        hX = (nextP[0] - preP[0]) / 3f
        hY = (nextP[1] - preP[1]) / 3f
      }

      androidPathObj.cubicTo(
        preP[0] + (curP[0] - prePrevP[0]) / 3f,
        preP[1] + (curP[1] - prePrevP[1]) / 3f,
        curP[0] - hX,
        curP[1] - hY,
        curP[0], curP[1])
      // Advancing pointIndex means a segment built without a next point keeps its fallback tangent
      // after later points arrive.
      i++
      pointIndex = i
    }

    // Measured as an open path, so the length that drawSegments reads covers the stroke without a
    // closing edge.
    androidPathMeasure.setPath(androidPathObj, false)
  }
}
