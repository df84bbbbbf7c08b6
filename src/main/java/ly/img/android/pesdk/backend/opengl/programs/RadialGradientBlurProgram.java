/*
 * Blurs an image by a radius that grows with distance from the point u_startPosition, leaving a
 * sharp disc around it. The vertex shader rescales coordinates into the margins given by offset.
 * The fragment shader measures the aspect-corrected distance to the point, turns it into a radius
 * through u_size and u_gradientSize, and averages 11 samples along u_delta with weights 1 - |t/5|
 * at a mip level taken from that radius. The constructor sets the nine inherited location fields
 * to -1.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

public final class RadialGradientBlurProgram extends RadialGradientBlurProgramBase {
    /**
     * Distances are put in texture-width units by dividing y by width / height, and u_size and
     * u_gradientSize are divided by the same ratio; on a 200 x 100 texture, a size of 0.2 becomes
     * 0.1, which is 20 px or 0.2 of the height. With size and gradient both 0.2 (20 px each), a
     * pixel 40 px from the point sits at (0.2 - 0.1) / 0.1 = 1 and gets the full radius, while one
     * at 30 px gets smoothstep(0.5), half.
     */
    public RadialGradientBlurProgram() {
        // u_gradientSize must be non-zero, since it divides the distance beyond the disc; because
        // the 11 weights always sum to 5, the result is a true weighted average of the samples.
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
                                "    float aspect = u_texSize.x / u_texSize.y;\n" +
                                "\n" +
                                "    vec2 diff = v_texCoord - u_startPosition;\n" +
                                "    diff.y /= aspect;\n" +
                                "\n" +
                                "    // Acually the same as distance(), but distance() is broken on some divices, with no highp prescison.\n" +
                                "    float pointDistance = sqrt(diff.x * diff.x + diff.y * diff.y);\n" +
                                "\n" +
                                "    float gradientSize = u_gradientSize / aspect;\n" +
                                "    float size = u_size / aspect;\n" +
                                "    float radius = u_blurRadius * smoothstep(\n" +
                                "        0.0,\n" +
                                "        1.0,\n" +
                                "        (abs(pointDistance) - size) / gradientSize\n" +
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
        firstLocation = -1;
        secondLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
        fifthLocation = -1;
        sixthLocation = -1;
        seventhLocation = -1;
        eighthLocation = -1;
        ninthLocation = -1;
    }
}
