/*
 * Runs a single-pass tone pipeline on a texture: temperature, gamma, shadows and highlights, a
 * color matrix, then a blacks/whites remap. Each step whose uniform is neutral is skipped, and all
 * steps work on un-premultiplied color. Because the order is fixed, the matrix sees already
 * tone-adjusted color. setColorMatrix loads the matrix and offset uniforms the same way
 * ColorMatrixProgram does, caching locations that start at -1. It must run while this program is
 * bound.
 */
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import android.opengl.GLES20
import ly.img.android.opengl.canvas.FragmentShader
import ly.img.android.opengl.canvas.ShaderSource

/**
 * Temperature does a YIQ round trip that clamps Q, then blends by u_temperature toward an overlay
 * with warmFilter. Gamma raises to 1/gamma, so gamma 2 takes 0.25 to 0.5. Shadows and highlights
 * use HSL lightness, (max+min)/2. Whites and blacks map 0..1 onto blacks/2..1+whites/2, so blacks
 * 0.2 and whites -0.2 give 0.1..0.9 before clamping.
 */
class ToneAdjustProgram : ShaderProgram(
    ShaderSource("""attribute vec4 a_position;
attribute vec4 a_texCoord;

varying highp vec2 v_texCoord;

void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord.xy;
}"""),
    FragmentShader("""precision mediump float;

varying vec2 v_texCoord;
uniform #INPUT_TYPE u_image;

uniform float u_blacks;
uniform float u_whites;
uniform float u_temperature;

uniform float u_gamma;
uniform float u_shadows;
uniform float u_highlights;

uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;

const float EPSILON = 0.0000001;

const mediump vec3 warmFilter = vec3(0.93, 0.54, 0.0);
const mediump mat3 RGBtoYIQ = mat3(0.299, 0.587, 0.114, 0.596, -0.274, -0.322, 0.212, -0.523, 0.311);
const mediump mat3 YIQtoRGB = mat3(1.0, 0.956, 0.621, 1.0, -0.272, -0.647, 1.0, -1.105, 1.702);

vec3 map(vec3 x, float in_min, float in_max, float out_min, float out_max) {
  return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
}

const float tint = 0.0;
vec4 temprature(vec4 color) {

  vec3 yiq = RGBtoYIQ * color.rgb;
  yiq.b = clamp(yiq.b + tint * 0.5226 * 0.1, -0.5226, 0.5226);

  vec3 rgb = YIQtoRGB * yiq;
  vec3 processed = mix(
    (1.0 - 2.0 * (1.0 - rgb) * (1.0 - warmFilter)),
    (2.0 * rgb * warmFilter),
    vec3(rgb.r < 0.5, rgb.g < 0.5, rgb.b < 0.5)
  );

  return vec4(mix(rgb, processed, u_temperature), color.a);
}


float calculateLuminance(vec3 rgb) {
    // This is the luminance calculation part of the RGB to HSL formular.
    vec4 p = mix(
        vec4(rgb.gb, 0.0, -1.0 / 3.0),
        vec4(rgb.bg, -1.0, 2.0 / 3.0),
        vec4(rgb.g < rgb.b)
    );

    vec4 q = mix(
        vec4(rgb.r, p.yzx),
        vec4(p.xyw, rgb.r),
        vec4(rgb.r < p.x)
    );

    float croma = q.x - min(q.w, q.y);
    float luminance = q.x - croma * 0.5;
    return luminance;
}

vec4 shadowAndHighlight(vec4 color) {
  // Apply shadows and highlights
  float luminance = calculateLuminance(color.rgb);
  float shadow = u_shadows >= 0.0
    ? clamp(
            pow(luminance, 1.0 / (u_shadows + 1.0))
          + pow(luminance, 2.0 / (u_shadows + 1.0))  * -0.76
          - luminance
    , 0.0, max(u_shadows, 1.0))
    : -clamp(
            pow(luminance, 1.0 / (-u_shadows + 1.0))
          + pow(luminance, 2.0 / (-u_shadows + 1.0)) * -0.76
          - luminance
    , 0.0, max(-u_shadows, 1.0));

  float highlight = u_highlights < 0.0
    ? clamp(
          1.0
          - pow(1.0 - luminance, 1.0 / (1.0 - u_highlights))
          - pow(1.0 - luminance, 2.0 / (1.0 - u_highlights)) * -0.8
          - luminance
     , -1.0, 0.0)
    : -clamp(
          1.0
          - pow(1.0 - luminance, 1.0 / (1.0 + u_highlights))
          - pow(1.0 - luminance, 2.0 / (1.0 + u_highlights)) * -0.8
          - luminance
     , -1.0, 0.0);

  // Bright color need more contrast and dark color need more brightness.
  // This is to keep saturatation because the color information of a dark colors is lost.
  float shadowContrast   = shadow * luminance * luminance;
  float shadowBrightness = shadow - shadowContrast;
  color.rgb = clamp((luminance + highlight + shadowContrast) * ((color.rgb + shadowBrightness) / max(luminance, EPSILON)), 0.0, 1.0);
  return color;
}

void main() {

  vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);
  color.rgb /= max(color.a, EPSILON); // Revert premultiplied alpha

  // Apply Temperature
  if (u_temperature != 0.0) {
    color = temprature(color);
  }

  // Apply gamma
  if (u_gamma != 1.0) {
    color.rgb = pow(color.rgb, vec3(1.0 / max(u_gamma, EPSILON)));
  }

  // Apply shadows and highlights
  if (u_shadows != 0.0 || u_highlights != 0.0) {
    color = shadowAndHighlight(color);
  }

  // Apply Color Matrix
  color = clamp(color * u_colorMatrix + u_colorOffset, 0.0, 1.0);

  // Apply whites and blacks
  if (u_whites != 0.0 || u_blacks != 0.0) {
    color.rgb = clamp(map(color.rgb, 0.0, 1.0, u_blacks / 2.0, 1.0 + u_whites / 2.0), 0.0, 1.0);
  }

  color.rgb *= color.a; // Do premultiplie alpha

  gl_FragColor = color;
}""")
) {
  // Nine location fields start at -1 as the unset marker; setColorMatrix fills colorMatrixLocation
  // and colorOffsetLocation.
  init {
    // Uniform locations are resolved on first use.
    imageLocation = -1
    blacksLocation = -1
    whitesLocation = -1
    temperatureLocation = -1
    gammaLocation = -1
    shadowsLocation = -1
    highlightsLocation = -1
    colorMatrixLocation = -1
    colorOffsetLocation = -1
  }

  // Reused buffer of the ColorMatrix multipliers.
  val colorMatrixValues = FloatArray(4 * 4)

  fun setColorMatrix(matrix: ColorMatrix) {
    val array = matrix.array
    // Each 5-float ColorMatrix row loses its trailing offset, e.g. array[10..13] becomes slots
    // 8..11. Sent untransposed, each row becomes a GL column, matching color * u_colorMatrix.
    System.arraycopy(array, 0, colorMatrixValues, 0, 4)
    System.arraycopy(array, 5, colorMatrixValues, 4, 4)
    System.arraycopy(array, 10, colorMatrixValues, 8, 4)
    System.arraycopy(array, 15, colorMatrixValues, 12, 4)
    if (colorMatrixLocation == -1) {
      colorMatrixLocation = getUniformLocation("u_colorMatrix")
    }
    GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrixValues, 0)

    // Indices 4, 9, 14 and 19 hold the offsets on a 0..255 scale; dividing by 255 maps them to the
    // shader's 0..1 range, e.g. 51 gives 0.2.
    val colorOffsetR = array[4] / 255f
    val colorOffsetG = array[9] / 255f
    val colorOffsetB = array[14] / 255f
    val alphaOffset = array[19] / 255f
    if (colorOffsetLocation == -1) {
      colorOffsetLocation = getUniformLocation("u_colorOffset")
    }
    GLES20.glUniform4f(colorOffsetLocation, colorOffsetR, colorOffsetG, colorOffsetB, alphaOffset)
  }
}
