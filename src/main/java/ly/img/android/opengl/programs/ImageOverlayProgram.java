/*
 * Base for programs with image and overlay sampler uniforms. resetHandles marks both locations as
 * -1, so the next bindImage looks up u_image again before binding.
 */
package ly.img.android.opengl.programs;

import android.opengl.GLES20;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.canvas.ShaderSource;
import ly.img.android.opengl.textures.GlTexture;

public abstract class ImageOverlayProgram extends GlProgram {
  public int imageLocation;

  public ImageOverlayProgram(ShaderSource vs, FragmentShader fs) {
      super(vs, fs);
   }

  public int overlayLocation;

  @Override
  public final void resetHandles() {
    imageLocation = -1;
    overlayLocation = -1;
  }

  /**
   * The location is looked up only while it is -1, and the texture is then bound on texture unit
   * 0.
   */
  public final void bindImage(GlTexture texture) {
    if (imageLocation == -1) {
      imageLocation = getUniform("u_image");
    }
    texture.bindTexture(imageLocation, GLES20.GL_TEXTURE0);
  }
}
