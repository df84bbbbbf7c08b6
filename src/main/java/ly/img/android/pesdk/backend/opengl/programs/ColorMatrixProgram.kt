/*
 * Draws a texture through a 4x4 color matrix plus offset, undoing premultiplied alpha before the
 * matrix and reapplying it after. Fragments whose background coordinate falls outside 0..1 become
 * stripes or transparency. setColorMatrix loads the uniforms and caches their locations in
 * inherited fields that start at -1. glUniform writes to the currently bound program, so this
 * program must be in use when setColorMatrix runs.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Outside the unit square, stage coordinates come from u_outsideRangeRect; a stripe shows where
 * 50*(x*aspect+y) mod 2 is below 1.5, so three quarters of each period gets u_outsideLineColor
 * scaled by alpha and the rest is transparent.
 */
class ColorMatrixProgram : SixLocationProgram(
    ShaderSource("""attribute vec4 a_position;
attribute vec4 a_texCoord;
attribute vec4 a_backgroundTexCoord;
    
varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;
    
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord.xy;
    v_backgroundTexCoord = a_backgroundTexCoord.xy;
}"""),
    FragmentShader("""precision mediump float;

uniform mediump #INPUT_TYPE u_image;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;

uniform vec4 u_outsideLineColor;
uniform vec4 u_outsideRangeRect; //(left, top, width, height)
uniform float u_outsideLineAspect;

varying vec2 v_texCoord;
varying vec2 v_backgroundTexCoord;

const float lineCount   = 50.0;
const float lineWeight  = 1.5;
const vec3  grayWeights = vec3(0.0125, 0.025, 0.00625);

void main() {
    vec4 color = texture2D(u_image, v_texCoord);

    color.rgb /= color.a; // Undo premultiply alpha

    // Apply Color Matrix
    color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);

    color.rgb *= color.a; // Do premultiply alpha

    // Calculate outside stripes
    vec2 fullStageCoords = (v_backgroundTexCoord.xy * u_outsideRangeRect.zw) + u_outsideRangeRect.xy;
    bool vis = lineWeight > mod(lineCount * (fullStageCoords.x * u_outsideLineAspect + fullStageCoords.y), 2.0);

    // Check if outside
    gl_FragColor = mix(
        color,
        mix(
          vec4(0.,0.,0., 0.),
          clamp(u_outsideLineColor * color.a, 0.0, 1.0),
          float(vis)
        ),
        float(
            v_backgroundTexCoord.x < 0.0 || // Left
            v_backgroundTexCoord.y < 0.0 || // Top
            v_backgroundTexCoord.x > 1.0 || // Right
            v_backgroundTexCoord.y > 1.0    // Bottom
        )
    );

}""")
) {
  init {
    // Uniform locations are resolved on first use.
    firstLocation = -1
    secondLocation = -1
    thirdLocation = -1
    fourthLocation = -1
    fifthLocation = -1
    sixthLocation = -1
  }

  // Reused buffer for the multiplier part of the matrix, so no array is allocated per call.
  val colorMatrixValues = FloatArray(4 * 4)
  fun setColorMatrix(matrix: ColorMatrix) {
    val array = matrix.array
    // ColorMatrix holds 4 rows of 5 floats with the offset last; copying 4 of every 5 drops it,
    // e.g. array[5..8] goes to slots 4..7. Sent untransposed, GL reads each row as a column,
    // matching the shader's color * u_colorMatrix.
    System.arraycopy(array, 0, colorMatrixValues, 0, 4)
    System.arraycopy(array, 5, colorMatrixValues, 4, 4)
    System.arraycopy(array, 10, colorMatrixValues, 8, 4)
    System.arraycopy(array, 15, colorMatrixValues, 12, 4)
    if (secondLocation == -1) {
      secondLocation = getUniformLocation("u_colorMatrix")
    }
    GLES20.glUniformMatrix4fv(secondLocation, 1, false, colorMatrixValues, 0)

    // Offsets are on a 0..255 scale, so 255 becomes 1.0 for the shader.
    val colorOffsetR = array[4] / 255f
    val colorOffsetG = array[9] / 255f
    val colorOffsetB = array[14] / 255f
    val alphaOffset = array[19] / 255f
    if (fourthLocation == -1) {
      fourthLocation = getUniformLocation("u_colorOffset")
    }
    GLES20.glUniform4f(fourthLocation, colorOffsetR, colorOffsetG, colorOffsetB, alphaOffset)
  }
}
