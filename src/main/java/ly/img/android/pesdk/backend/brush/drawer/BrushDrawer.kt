/*
 * Builds the OpenGL resources that stamp a soft round brush tip along a stroke. setupGl, which
 * runs its body once, renders the tip into a framebuffer texture with a fade controlled by
 * hardness and creates the point-sprite stamp program. bindStampProgram must come after setupGl;
 * it binds that texture, the per-stamp alpha and the point size. All pixel sizes are brush.size, a
 * relative value, multiplied by relativeContext.minSide.
 */
package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.ShaderSource
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.opengl.programs.SimpleTwoLocationProgram
import ly.img.android.pesdk.backend.opengl.programs.SimpleThreeLocationProgram
import ly.img.android.pesdk.utils.BitmapPool
import ly.img.android.pesdk.utils.RectMapper
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

class BrushDrawer(val brush: Brush, val relativeContext: RectMapper) {
  /**
   * A lazy initialized picture of the brush tip, a radial gradient circle.
   */
  private val brushBitmapLazy: Lazy<Bitmap> = lazy {
    // The radius is the brush size scaled to pixels and capped at 2048, so the bitmap is at most
    // 4096 pixels square; for example, size 0.05 with minSide 1000 gives radius 50 and a 100 by
    // 100 bitmap.
    val radius = min((brush.size * relativeContext.minSide).toFloat(), 2048f)
    BitmapPool.createBitmap((radius * 2).roundToInt(), (radius * 2).roundToInt(), Bitmap.Config.ARGB_8888)
      .also { bitmap ->
        Canvas(bitmap).drawCircle(radius, radius, radius, Paint().also {
          it.style = Paint.Style.FILL
          it.isAntiAlias = true
          // The gradient stays opaque white up to the hardness fraction of the radius, then fades
          // to fully transparent white at the edge; hardness 0.5 keeps the inner half solid.
          it.shader =
            RadialGradient(radius, radius, radius,
              intArrayOf(0xffffffff.toInt(), 0xffffff.toInt()),
              floatArrayOf(brush.hardness.toFloat(), 1f), Shader.TileMode.CLAMP)
        })
      }
  }

  private val scaledRadius: Double = brush.size * relativeContext.minSide

  private val scaledSpacing: Double = brush.size * relativeContext.minSide


  /**
   * Per-stamp alpha, lowered as more soft stamps overlap across one diameter. The spacing is at
   * least one pixel (1 / minSide). steps is the number of stamps per diameter. For example, size
   * 0.1, stepDistance 0.01 and hardness 0.5 give steps 5, then 255 / 3.5 = 72.86, rounded up to
   * 73; hardness 1 keeps 255.
   */
  private val stepAlpha: Int = run {
    val radiusInDp = 1.0 / relativeContext.minSide

    val l = Math.max(brush.stepDistance, radiusInDp)

    val steps = brush.size / (l * 2)
    val maxAlpha = 255 / (1.0 + steps * (1.0 - brush.hardness))
    ceil(maxAlpha).toInt()
  }

  /**
   * Paint with the step alpha of the brush.
   */
  private val brushPaint = Paint().also {
    it.isAntiAlias = true
    it.isFilterBitmap = true
    it.alpha = stepAlpha
  }


  private var brushTexture: GlFrameBufferTexture? = null

  private var stampProgram: SimpleThreeLocationProgram? = null

  /**
   * Throws unless setupGl has run. Each uniform location is looked up only while its field is
   * still -1, then cached on the program. The texture goes on unit 0, alpha is normalized to 0..1,
   * and the point size is the diameter in pixels (size 0.05, minSide 1000 gives 100).
   */
  fun bindStampProgram(): SimpleThreeLocationProgram {
    val program = stampProgram ?: throw RuntimeException("Call setupForGlIfNeeded()")
    program.use()
    if (program.thirdLocation == -1) {
      program.thirdLocation = program.getUniform("u_image")
    }
    // Non-null here because setupGl assigns brushTexture before it assigns stampProgram, which was
    // checked above.
    brushTexture!!.bindToUnit(program.thirdLocation, GLES20.GL_TEXTURE0)
    if (program.secondLocation == -1) {
      program.secondLocation = program.getUniform("u_stepAlpha")
    }
    GLES20.glUniform1f(program.secondLocation, stepAlpha / 255f)
    if (program.firstLocation == -1) {
      program.firstLocation = program.getUniform("u_brushSize")
    }
    GLES20.glUniform1f(program.firstLocation, (brush.size * 2 * relativeContext.minSide).toFloat())
    return program
  }

  /**
   * Makes setupGl do its work only on the first call; later calls return at once.
   */
  private var texturesNeeded = true
  fun setupGl() {
    if (texturesNeeded) {
      texturesNeeded = false
      val brushTex = GlFrameBufferTexture(1, 1)
      brushTex.setTextureParameters(
        GLES20.GL_LINEAR,
        GLES20.GL_LINEAR,
        GLES20.GL_CLAMP_TO_EDGE,
        GLES20.GL_CLAMP_TO_EDGE
      )

      // The texture side is size times minSide, capped at 4096; stamps are drawn at twice that
      // point size, so the texture is scaled up through the linear filtering set above.
      val canvasSize = min((brush.size * relativeContext.minSide).toFloat(), 4096f)

      val brushProgram = SimpleTwoLocationProgram(
        ShaderSource(BRUSH_DRAWER_VS),
        FragmentShader(BRUSH_DRAWER_FS)
      )
      // Reset to -1 so that the lookups below fill in the real uniform locations.
      brushProgram.firstLocation = -1
      brushProgram.secondLocation = -1

      brushTex.setSize(canvasSize.roundToInt(), canvasSize.roundToInt())
      try {
        // Renders the tip into brushTex. The finally block always ends the recording, even if
        // drawing threw; exceptions are only printed, and the texture is stored either way.
        brushTex.startRecord(0, true)
        brushProgram.use()
        if (brushProgram.firstLocation == -1) {
          brushProgram.firstLocation = brushProgram.getUniform("u_hardness")
        }
        GLES20.glUniform1f(brushProgram.firstLocation, brush.hardness.toFloat())

        if (brushProgram.secondLocation == -1) {
          brushProgram.secondLocation = brushProgram.getUniform("u_color")
        }
        // Draws the tip opaque white; the brush color is applied later by
        // BrushPathRenderer.bindColorProgram.
        GLES20.glUniform4f(brushProgram.secondLocation, 1f, 1f, 1f, 1f)
        brushProgram.draw()
        brushProgram.unbind()
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        brushTex.stopRecord()
      }

      brushTexture = brushTex

      // Created with every location at -1 so that bindStampProgram looks them up on first use.
      stampProgram = SimpleThreeLocationProgram(
        ShaderSource(BRUSH_DRAWER_POINTS_VS),
        FragmentShader(BRUSH_DRAWER_POINTS_FS)
      ).apply {
        firstLocation = -1
        secondLocation = -1
        thirdLocation = -1
      }

    }
  }

  companion object {

    /**
     * Passes the quad position and texture coordinate through unchanged to the tip fragment
     * shader.
     */
    private val BRUSH_DRAWER_VS = """
      attribute vec4 a_position;
      attribute vec4 a_texCoord;

      varying highp vec2 v_texCoord;

      void main() {
          gl_Position = a_position;
          v_texCoord = a_texCoord.xy;
      }
    """.trimIndent()

    /**
     * Renders the brush tip as a circle that fades out beyond the hardness radius.
     */
    private val BRUSH_DRAWER_FS = """
      precision highp float;

      uniform vec4 u_color;
      uniform float u_hardness;
      varying highp vec2 v_texCoord;


      const float gray_steps = 255.0;
      float nrand(vec2 n) {
          return fract(sin(dot(n.xy, vec2(12.9898, 78.233))) * 43758.5453);
      }

      void main() {
          float dist = smoothstep(u_hardness, 1.0, distance(v_texCoord, vec2(0.5, 0.5)) * 2.0);
          vec4 color = u_color + vec4(nrand(v_texCoord) / gray_steps);
          gl_FragColor = clamp(floor(color * (1.0 - dist) * gray_steps) / gray_steps, 0.0, 1.0);
      }
    """.trimIndent()


    /**
     * Turns each vertex into a point sprite u_brushSize pixels wide; xy is used directly as a
     * clip-space position, so callers must supply already transformed coordinates.
     */
    private const val BRUSH_DRAWER_POINTS_VS = "" +

      "uniform float u_brushSize;\n" +
      "attribute vec4 a_position;\n" +
      "\n" +
      "void main() {\n" +
      "    gl_Position = vec4(a_position.xy, 0.0, 1.0);\n" +
      "    gl_PointSize = u_brushSize;\n" +
      "}" +
      ""

    /**
     * Draws the brush texture on each point, scaled by the step alpha.
     */
    private const val BRUSH_DRAWER_POINTS_FS = "" +
      "precision mediump float;\n" +
      "\n" +
      "uniform mediump #INPUT_TYPE u_image;\n" +
      "uniform float u_stepAlpha;\n" +
      "\n" +
      "const float EPSILON = 0.0000001;\n" +
      "\n" +
      "void main() {\n" +
      "    vec4 faceColor = texture2D(u_image, gl_PointCoord);\n" +
      "    gl_FragColor = faceColor * u_stepAlpha;\n" +
      "}"

  }
}
