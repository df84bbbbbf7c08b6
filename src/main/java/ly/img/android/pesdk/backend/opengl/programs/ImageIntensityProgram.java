/*
 * Binds an input texture to u_image and a float to u_intensity, and caches both locations plus two
 * slots for subclasses. Each setter looks its uniform up by name only while the slot holds -1. The
 * final resetHandles sets all four back to -1, so later calls look them up again.
 */
package ly.img.android.pesdk.backend.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;
import ly.img.android.opengl.textures.GlTexture;

public abstract class ImageIntensityProgram extends GlProgram {
    public int imageLocation;
    public int intensityLocation;
    public int thirdLocation;
    public int fourthLocation;

    public ImageIntensityProgram(ShaderSource vs, FragmentShader fs) {
        super(vs, fs);
    }

    @Override
    public final void resetHandles() {
        imageLocation = -1;
        intensityLocation = -1;
        thirdLocation = -1;
        fourthLocation = -1;
    }

    public final void bindImage(GlTexture glTexture) {
        if (imageLocation == -1)
            imageLocation = getUniform("u_image");
        // The texture always goes on unit 0.
        glTexture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
    }

    public final void setIntensity(float intensity) {
        if (intensityLocation == -1)
            intensityLocation = getUniform("u_intensity");
        GLES20.glUniform1f(intensityLocation, intensity);
    }
}
