/*
 * Blurs an image more the further each pixel lies along the direction from u_startPosition toward
 * u_endPosition, with no blur at or before the start and full u_blurRadius at or past the end. The
 * vertex shader applies the same margin rescale through offset as the gradient blurs. The fragment
 * shader averages 11 triangle-weighted samples along u_delta at a mip level picked from the
 * radius. The constructor sets the eight inherited location fields to -1.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.ShaderSource;

public final class RadialBlurProgram extends RadialBlurProgramBase {
    /**
     * lod is max(log2(radius / 5), 0), so radii up to 5 sample level 0 and a radius of 20 samples
     * level 2; dividing the radius, in pixels, by u_texSize turns each sample step into texture
     * coordinates.
     */
    public RadialBlurProgram() {
        // y differences are divided by width / height, which puts both axes in units of the
        // texture width; on a 200 x 100 texture, a y step of 0.5 (50 px) becomes 0.25. The
        // projection dot(vector2, vector) / dot(vector, vector) is 0 at the start and 1 at the end
        // and is clamped to that range, so a pixel halfway along gets smoothstep(0.5) = 0.5, half
        // the radius. Start and end must differ, or that division is by zero.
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
                                "\n" +
                                "uniform #RELATIVE vec2 u_startPosition;\n" +
                                "uniform #RELATIVE vec2 u_endPosition;\n" +
                                "\n" +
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
                                "    vec2 vector = u_endPosition - u_startPosition;\n" +
                                "    vector.y /= aspect;\n" +
                                "\n" +
                                "    vec2 vector2 = v_texCoord - u_startPosition;\n" +
                                "    vector2.y /= aspect;\n" +
                                "\n" +
                                "    float radius = smoothstep(0.0, 1.0, abs(clamp(dot(vector2, vector) / dot(vector, vector), 0.0, 1.0))) * u_blurRadius;\n" +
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
    }
}
