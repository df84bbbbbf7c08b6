/*
 * Blurs an image by a radius that grows with distance from a line, leaving a sharp band along it.
 * The vertex shader rescales texture coordinates into the region left inside the offset margins.
 * The fragment shader measures each pixel's distance from the line through u_startPosition and
 * u_endPosition, turns it into a radius, and averages 11 samples along u_delta with triangle
 * weights at a mip level chosen from that radius. The constructor sets the ten inherited location
 * fields to -1.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

public final class LinearGradientBlurProgram extends LinearGradientBlurProgramBase {
    /**
     * The vertex shader subtracts offset.xy and divides by 1 - offset.xy - offset.zw, so with all
     * four margins at 0.1, a coordinate of 0.1 maps to 0, 0.5 maps to 0.5 and 0.9 maps to 1.
     */
    public LinearGradientBlurProgram() {
        // The radius is u_blurRadius times the smoothstep of (distance - u_size) / u_gradientSize,
        // so it is 0 within u_size of the line and full beyond u_size + u_gradientSize; with size
        // 0.1, gradient 0.2 and distance 0.2 it is half. Weights 1 - |t/5| for t = -5..5 sum to 5
        // and the end taps weigh 0, and lod = log2(radius / 5), so a radius of 40 reads level 3.
        // Start and end must differ and u_gradientSize must be non-zero, or normalize and the
        // division meet zero.
        super(
                new ShaderSource(
                        "" +
                                "attribute highp vec4 a_position;\n" +
                                "attribute highp vec4 a_texCoord;\n" +
                                "uniform highp vec4 offset;\n" +
                                "varying mediump vec2 v_texCoord;\n" +
                                "\n" +
                                "void main() {\n" +
                                "    gl_Position = a_position;\n" +
                                "    vec2 offsetCords = (a_texCoord.xy - offset.xy) / (vec2(1.0) - offset.xy - offset.zw);\n" +
                                "    v_texCoord = offsetCords.xy;\n" +
                                "}"
                )
                ,
                new FragmentShader(
                        "" +
                                "precision highp float;\n" +
                                "\n" +
                                "virtualMipMap2D#u_image#// use textureVirtualMipMap2D to access it, it's magic. See GlProgramProcessor for more details.\n" +
                                "uniform #ABSOLUTE float u_blurRadius;\n" +
                                "uniform #RELATIVE float u_gradientSize;\n" +
                                "uniform #RELATIVE float u_size;\n" +
                                "\n" +
                                "uniform #RELATIVE vec2 u_startPosition;\n" +
                                "uniform #RELATIVE vec2 u_endPosition;\n" +
                                "uniform vec2 u_delta;\n" +
                                "uniform vec2 u_texSize;\n" +
                                "\n" +
                                "varying vec2 v_texCoord;\n" +
                                "\n" +
                                "const float blurSteps = 5.0;\n" +
                                "const float EPSILON = 0.000001;\n" +
                                "\n" +
                                "void main() {\n" +
                                "    vec4 color = vec4(0.0);\n" +
                                "    float total = 0.0;\n" +
                                "    vec2 normal = normalize(vec2(u_startPosition.y - u_endPosition.y, u_endPosition.x - u_startPosition.x));\n" +
                                "\n" +
                                "    float radius = u_blurRadius * smoothstep(\n" +
                                "    0.0,\n" +
                                "    1.0,\n" +
                                "    (abs(dot(v_texCoord - u_startPosition, normal)) - u_size) / u_gradientSize\n" +
                                "    );\n" +
                                "\n" +
                                "    float percent;\n" +
                                "    float weight;\n" +
                                "    vec4 samplePix;\n" +
                                "\n" +
                                "    float lod = max(log2(radius / blurSteps), 0.0);\n" +
                                "    for (float t = -blurSteps; t <= blurSteps; t++) {\n" +
                                "        percent = t / blurSteps;\n" +
                                "\n" +
                                "        samplePix = textureVirtualMipMap2D(u_image, v_texCoord + u_delta * percent * radius / u_texSize, lod);\n" +
                                "\n" +
                                "        weight = (1.0 - abs(percent));\n" +
                                "        color += samplePix * weight;\n" +
                                "        total += weight;\n" +
                                "    }\n" +
                                "\n" +
                                "    color /= max(total, EPSILON);\n" +
                                "\n" +
                                "    gl_FragColor = clamp(color, 0.0, 1.0);\n" +
                                "}"
                )
        );
        // Every inherited location field starts at -1.
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
        sixthLocation = -1;
        seventhLocation = -1;
        eighthLocation = -1;
        ninthLocation = -1;
        tenthLocation = -1;
    }
}
