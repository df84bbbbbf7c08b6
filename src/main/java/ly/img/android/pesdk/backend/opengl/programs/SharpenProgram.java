/*
 * Builds a GLSL shader pair that sharpens or softens a texture by one signed amount. The vertex
 * shader passes position and texture coordinate straight through. The fragment shader samples the
 * pixel and its four direct neighbours, each one u_pixelDimension step away, builds a filtered
 * colour from them, and blends that with the original by the magnitude of u_sharpness.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

/**
 * A program to sharpen
 */
public final class SharpenProgram extends ThreeLocationProgram {

    public SharpenProgram() {
        // For u_sharpness above 0 the weights are 5 on the centre and -1 on each neighbour;
        // otherwise all five samples get 0.2, which averages them into a blur. Both weight sets
        // sum to 1, so a flat area keeps its colour, e.g. 5c - 4c = c. Both colours are
        // unpremultiplied, with EPSILON keeping a zero alpha from dividing by zero. The filtered
        // colour is then clamped, the two are mixed by abs(u_sharpness) and alpha is multiplied
        // back in, so u_sharpness 0 yields the clamped input colour.
        super(new ShaderSource(
                "" +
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
        ), new FragmentShader(
                "" +
                        "" +
                        "precision mediump float;\n" +
                        "\n" +
                        "varying vec2 v_texCoord;\n" +
                        "uniform #INPUT_TYPE u_image;\n" +
                        "\n" +
                        "uniform vec2 u_pixelDimension;\n" +
                        "uniform float u_sharpness;\n" +
                        "\n" +
                        "const float EPSILON = 0.000001;\n" +
                        "\n" +
                        "\n" +
                        "void main() {\n" +
                        "\n" +
                        "    vec4 color = clamp(texture2D(u_image, v_texCoord), 0.0, 1.0);\n" +
                        "\n" +
                        "    float factor        = mix(0.2, -1.0, float(u_sharpness > 0.0));\n" +
                        "    vec4 sharpenedColor = mix(0.2,  5.0, float(u_sharpness > 0.0)) * color;\n" +
                        "\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2(-1.0,  0.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0, -1.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 0.0,  1.0)), 0.0, 1.0);\n" +
                        "    sharpenedColor += factor * clamp(texture2D(u_image, v_texCoord + u_pixelDimension * vec2( 1.0,  0.0)), 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb /= max(color.a, EPSILON); // unpremultiply\n" +
                        "    sharpenedColor.rgb /= max(sharpenedColor.a, EPSILON); // unpremultiply\n" +
                        "\n" +
                        "    sharpenedColor = clamp(sharpenedColor, 0.0, 1.0);\n" +
                        "\n" +
                        "    color = clamp(mix(color, sharpenedColor, abs(u_sharpness)), 0.0, 1.0);\n" +
                        "\n" +
                        "    color.rgb *= color.a; // Do premultiplie alpha\n" +
                        "\n" +
                        "    gl_FragColor = color;\n" +
                        "\n" +
                        "}"
        ));
        // These assignments run after the super constructor returns, so they replace any values it
        // stored in the three fields.
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
    }
}
