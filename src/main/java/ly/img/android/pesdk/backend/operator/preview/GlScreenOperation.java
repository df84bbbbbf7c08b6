package ly.img.android.pesdk.backend.operator.preview;

import android.opengl.GLES20;

import androidx.annotation.Nullable;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;

/**
 * Either reuses the output that draw chooses, or hands draw its own frame buffer sized to the
 * operation.
 */
public abstract class GlScreenOperation extends PreviewOperation {

    public boolean reuseOutput;
    public GlFrameBufferTexture outputTexture2;

    @Nullable
    public abstract GlFrameBufferTexture draw(GlTexture input,
                                              boolean setLoader,
                                              GlFrameBufferTexture target);

    @Nullable
    @Override
    public final GlTexture render(@Nullable GlTexture input) {
        GlFrameBufferTexture outputBuffer = null;
        if (reuseOutput) {
            outputBuffer = draw(input, false, null);
        } else {
            // The buffer is allocated once in this branch and resized to the operation on each render.
            if (outputTexture2 == null) {
                outputTexture2 = new GlFrameBufferTexture(width, height);
                outputTexture2.setFilterAndWrap(GLES20.GL_NEAREST, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
            }
            outputTexture2.changeSize(width, height);
            outputBuffer = draw(input, true, outputTexture2);
        }
        return outputBuffer;
    }
}
