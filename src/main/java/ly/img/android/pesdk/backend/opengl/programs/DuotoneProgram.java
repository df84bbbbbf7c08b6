/*
 * Recolours an image between two colours by its brightness. The fragment shader undoes
 * premultiplied alpha, dividing by at least EPSILON so zero alpha avoids a divide by zero. It then
 * bends each channel with u_intensity, takes the weighted luminance, and mixes from u_dark at 0 to
 * u_light at 1. The result's alpha is the mixed colour alpha times the source alpha, and rgb is
 * premultiplied by it. u_image and u_intensity go through the inherited bindImage and
 * setIntensity, and the two colours through the setters here.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.ColorInt;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

public final class DuotoneProgram extends ImageIntensityProgram {

    /**
     * In mapColor, a positive u_intensity lifts each channel as 1 - (1 - c)^(i + 1), while zero or
     * negative lowers it as c^(1 - i). At c = 0.5, intensity 1 gives 0.75, -1 gives 0.25 and 0
     * leaves 0.5.
     */
    public DuotoneProgram() {
        super(
                new ShaderSource(
                        "" +
                                "attribute vec4 a_position;\n" +
                                "attribute vec4 a_texCoord;\n" +
                                "\n" +
                                "varying highp vec2 v_texCoord;\n" +
                                "\n" +
                                "void main() {\n" +
                                "    gl_Position = a_position;\n" +
                                "    v_texCoord = a_texCoord.xy;\n" +
                                "}"
                )
                ,
                new FragmentShader("" +
                        "" +
                        "precision mediump float; // highp recommended because otherwise the values can beyond the range.\n" +
                        "\n" +
                        "// Input Image #INPUT_TYPE is replaced with the input image type. ex. sampler2D or samplerExternalOES\n" +
                        "uniform #INPUT_TYPE u_image;\n" +
                        "\n" +
                        "uniform float u_intensity;\n" +
                        "\n" +
                        "uniform vec4 u_light;\n" +
                        "uniform vec4 u_dark;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "\n" +
                        "const float EPSILON = 0.000001;\n" +
                        "const vec3 GRAYSCALE_WEIGHTS = vec3(0.2126, 0.7152, 0.0722);\n" +
                        "\n" +
                        "vec4 mapColor(vec4 color) {\n" +
                        "    if (u_intensity > 0.0) {\n" +
                        "        color.rgb = 1.0 - pow(1.0 - color.rgb, vec3(max(u_intensity + 1.0, EPSILON)));\n" +
                        "    } else {\n" +
                        "        color.rgb = pow(color.rgb, vec3(max(-u_intensity + 1.0, EPSILON)));\n" +
                        "    }\n" +
                        "\n" +
                        "    // Colorimetric (perceptual luminance-preserving) RGB to grayscale conversion\n" +
                        "    // https://en.wikipedia.org/wiki/Grayscale#Colorimetric_(perceptual_luminance-preserving)_conversion_to_grayscale\n" +
                        "    float luminance = dot(GRAYSCALE_WEIGHTS, color.rgb);\n" +
                        "\n" +
                        "    // Apply DuoTone\n" +
                        "    vec4 duotone = mix(u_dark, u_light, clamp(luminance, 0.0, 1.0));\n" +
                        "    duotone.a *= color.a;\n" +
                        "\n" +
                        "    return duotone;\n" +
                        "}\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec4 color = texture2D(u_image, v_texCoord);\n" +
                        "    color.rgb /= max(color.a, EPSILON);       // Revert premultiplied alpha\n" +
                        "    color = mapColor(color);\n" +
                        "    color.rgb *= color.a;\n" +
                        "    gl_FragColor = color;\n" +
                        "}")
        );
        // All four inherited slots start at -1 so each is looked up on first use; thirdLocation
        // holds u_dark and fourthLocation holds u_light.
        imageLocation = -1;
        intensityLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
    }

    /**
     * Set Dark color
     *
     * @param darkColor The dark side color
     */
    public final void setDarkColor(@ColorInt int darkColor) {
        // Each channel byte is scaled to 0..1, so 0xFF336699 gives (0.2, 0.4, 0.6, 1.0).
        final float r = Color.red(darkColor) / 255f;
        final float g = Color.green(darkColor) / 255f;
        final float b = Color.blue(darkColor) / 255f;
        final float a = Color.alpha(darkColor) / 255f;
        // Looks u_dark up once and reuses it until resetHandles writes -1 again.
        if (thirdLocation == -1)
            thirdLocation = getUniform("u_dark");
        GLES20.glUniform4f(thirdLocation, r, g, b, a);
    }

    /**
     * Set light color
     *
     * @param lightColor The light side color
     */
    public final void setLightColor(@ColorInt int lightColor) {
        // Same conversion as setDarkColor; this is the colour a pixel of luminance 1 takes, and a
        // pixel of luminance 0.5 gets the halfway mix of both colours.
        final float r = Color.red(lightColor) / 255f;
        final float g = Color.green(lightColor) / 255f;
        final float b = Color.blue(lightColor) / 255f;
        final float a = Color.alpha(lightColor) / 255f;
        if (fourthLocation == -1)
            fourthLocation = getUniform("u_light");
        GLES20.glUniform4f(fourthLocation, r, g, b, a);
    }
}
