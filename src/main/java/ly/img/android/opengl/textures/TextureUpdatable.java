/*
 * Interface for textures whose content can be refreshed, reporting success as a boolean.
 */
package ly.img.android.opengl.textures;

public interface TextureUpdatable {
  boolean updateTexture();
}
