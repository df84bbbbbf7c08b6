/*
 * Measures a layer's text at one fixed size, wraps it with StaticLayout at a chosen box width, and
 * keeps a snapshot copy for a worker thread. After a text change, updateTextPaint refreshes
 * maxFontSize, and also the box width if asked. Then layoutText rebuilds the layout that fillRect
 * reads. The worker copy takes the text, paint and width once in reset and draws only that, under
 * its own lock.
 */
package ly.img.android.pesdk.backend.text

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import kotlin.math.ceil
import kotlin.math.max
import ly.img.android.pesdk.backend.model.chunk.MultiRect

/**
 * Lays out and draws the text of a text layer.
 *
 * The text is measured with a fixed text size of [TEXT_SIZE] units; [fontSize] is the width of the
 * text box in those units (the text wraps at it) and [maxFontSize] the width of the text's longest
 * line, so a box never needs to be wider than that. The layer scales the laid-out box to the
 * sprite's size.
 */
class TextRenderer {

  /** Paint of the text: typeface and alignment are set by the layer, the size by [updateTextPaint]. */
  val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
    textSize = TEXT_SIZE
  }

  /** Metrics of [textPaint], cached by the layer; null after a paint change. */
  var fontMetrics: Paint.FontMetrics? = null

  var text: String = ""

  /** Width of the text box in text units (the wrap width). */
  var fontSize: Int = 1

  /** Width of the longest line in text units. */
  var maxFontSize: Int = 1
    private set

  /**
   * Cached by layoutText and fillRect; the worker copy keeps a layout of its own.
   */
  private var layout: StaticLayout? = null

  /**
   * Sets the paint's size and measures the text's longest line into [maxFontSize]. With
   * [resizeToFit] the box takes that width.
   */
  fun updateTextPaint(resizeToFit: Boolean) {
    textPaint.textSize = TEXT_SIZE
    var longest = 0f
    // Each line is measured on its own and the widest one wins: widths 812.4 and 1530.2 give 1531.
    // Empty text is one empty line of width 0, which the max with 1 turns into 1.
    for (line in text.split('\n')) {
      longest = max(longest, textPaint.measureText(line))
    }
    maxFontSize = max(ceil(longest).toInt(), 1)
    if (resizeToFit) {
      fontSize = maxFontSize
    }
  }

  /** Lays the text out at the box width [fontSize]. */
  fun layoutText() {
    layout = buildLayout(text, textPaint, fontSize)
  }

  /** Lays the text out again after [fontSize] changed. */
  fun refreshLayout() {
    layoutText()
  }

  /** Writes the box of the laid-out text (origin at 0, 0) into [rect]. */
  fun fillRect(rect: MultiRect) {
    // A layout is built and cached only when none exists yet. Otherwise the box is the last
    // layout's, even if the text or fontSize changed since.
    val layout = layout ?: buildLayout(text, textPaint, fontSize).also { layout = it }
    rect.set(0f, 0f, layout.width.toFloat(), layout.height.toFloat())
  }

  /**
   * A copy of the renderer for a worker thread: [reset] takes over text, paint and box width, so the
   * UI thread can go on changing the renderer while the copy draws.
   */
  val workerSafe: WorkerSafeTextDrawer by lazy { WorkerSafeTextDrawer() }

  inner class WorkerSafeTextDrawer {
    val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG)

    /** Box of the copied layout. */
    val workerRect = MultiRect()

    private var workerLayout: StaticLayout? = null

    /**
     * Copies the outer paint and text and lays them out at the current fontSize. Later changes to
     * the renderer reach the copy only at the next reset.
     */
    @Synchronized
    fun reset() {
      paint.set(textPaint)
      val layout = buildLayout(text, paint, fontSize)
      workerLayout = layout
      workerRect.set(0f, 0f, layout.width.toFloat(), layout.height.toFloat())
    }

    /** A pooled rect of the copy's box; the caller recycles it. */
    @Synchronized
    fun obtainRealRectWithBounds(): MultiRect {
      if (workerLayout == null) reset()
      val rect = MultiRect.obtain()
      rect.set(workerRect)
      return rect
    }

    /** Draws the copied layout with [paint] (its colour as set by the caller). */
    @Synchronized
    fun draw(canvas: Canvas) {
      if (workerLayout == null) reset()
      val layout = workerLayout ?: return
      // Rebuilt on every draw with paint, so a colour the caller set after reset is used. The text
      // and width stay those of the snapshot.
      val drawLayout = buildLayout(text = layout.text.toString(), paint = paint, width = layout.width)
      drawLayout.draw(canvas)
    }
  }

  companion object {
    /** Text size the text is measured and drawn in; the layer scales by the sprite's height over this. */
    const val TEXT_SIZE = 1000f

    private fun buildLayout(text: String, paint: TextPaint, width: Int): StaticLayout {
      // The paint's own alignment is left for StaticLayout, which aligns each line in the box.
      val alignment = when (paint.textAlign) {
        Paint.Align.LEFT -> Layout.Alignment.ALIGN_NORMAL
        Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
        else -> Layout.Alignment.ALIGN_CENTER
      }
      // A left-aligned copy, so the paint does not shift the lines on top of the layout's own
      // alignment, and the caller's paint stays unchanged.
      val layoutPaint = TextPaint(paint).apply { textAlign = Paint.Align.LEFT }
      // The width is kept at least 1, so a box width of 0 or less still lays out. Include-pad adds
      // the font's top and bottom padding to the height.
      return StaticLayout.Builder.obtain(text, 0, text.length, layoutPaint, max(width, 1))
        .setAlignment(alignment)
        .setIncludePad(true)
        .build()
    }
  }
}
