/*
 * Base for programs with a single image sampler uniform whose location is looked up lazily and
 * cleared to -1 by resetHandles.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;
import ly.img.android.opengl.textures.GlTexture;

public abstract class ImageTextureProgram extends GlProgram {
  public int imageLocation;

  public ImageTextureProgram(ShaderSource vs, FragmentShader fs) {
      super(vs, fs);
   }

  @Override
  public final void resetHandles() {
    imageLocation = -1;
  }

  /**
   * Binds the texture to u_image on texture unit 0, looking up the location only while it is -1.
   */
  public final void bindImage(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }
}
