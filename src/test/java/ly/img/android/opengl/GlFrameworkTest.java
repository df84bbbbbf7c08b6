/*
 * Tests the GL helpers' pure logic without a GPU. This covers fragment shader source generation
 * for plain and external textures, and the mapping of a layer rectangle into GL vertex and texture
 * coordinates. It also covers a canvas texture's state before its surface exists.
 */
package ly.img.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.RectF;

import ly.img.android.opengl.canvas.FragmentShader;
import ly.img.android.opengl.canvas.GlRect;
import ly.img.android.opengl.textures.CanvasTexture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The GL framework's own logic (GL itself runs as Robolectric gives it: calls return defaults). */
@RunWith(RobolectricTestRunner.class)
public class GlFrameworkTest {

  @Test
  public void fragmentShaderSamplesPlainOrExternalInput() {
    // #INPUT_TYPE is the placeholder that sourceFor replaces with the sampler type.
    FragmentShader shader = new FragmentShader("uniform #INPUT_TYPE u_image;\nvoid main() {}");
    String plain = shader.sourceFor(false);
    String external = shader.sourceFor(true);
    assertTrue(plain.startsWith("uniform sampler2D u_image;"));
    // The extension directive must come before any use of samplerExternalOES, so it opens the
    // external source.
    assertTrue(external.startsWith("#extension GL_OES_EGL_image_external : require\n"));
    assertTrue(external.contains("uniform samplerExternalOES u_image;"));
    assertFalse(external.contains("#INPUT_TYPE"));
  }

  @Test
  public void layerRectIsPlacedInTheRenderedChunk() {
    RectF chunk = new RectF(0, 0, 100, 100);
    // The right upper quarter of the chunk: x 0..1, y 0..1 in GL space (GL y grows upwards).
    float[] vertices = GlRect.vertexPositions(new RectF(50, 0, 100, 50), null, chunk);
    // x 50..100 in a 0..100 chunk maps to 0..1. y 0..50 maps to GL y 1..0 because GL y is flipped.
    // The corners come out as bottom-left, bottom-right, top-left, top-right.
    assertArrayEquals(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f}, vertices, 1e-6f);

    // Mirrored around the chunk's vertical centre line it lands in the left upper quarter.
    Matrix flip = new Matrix();
    // A scale of -1 about (50, 50) maps x to 100 - x, so source x 50 lands at GL 0 and x 100 lands
    // at GL -1.
    flip.setScale(-1f, 1f, 50f, 50f);
    float[] flipped = GlRect.vertexPositions(new RectF(50, 0, 100, 50), flip, chunk);
    assertArrayEquals(new float[]{0f, 0f, -1f, 0f, 0f, 1f, -1f, 1f}, flipped, 1e-6f);

    // Texture coordinates pick the same part of a 200 x 100 texture.
    float[] texture = GlRect.texturePositions(new RectF(50, 0, 100, 50), null, new RectF(0, 0, 200, 100));
    // x 50..100 of 200 gives 0.25..0.5, and y 0..50 of 100 gives 0..0.5. Texture y is not flipped,
    // so the bottom corners carry 0.5.
    assertArrayEquals(new float[]{0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0f, 0.5f, 0f}, texture, 1e-6f);
    // Four corners with two floats each give 8 values.
    assertEquals(8, vertices.length);
  }

  @Test
  public void canvasTextureWithoutSurfaceKeepsNoLock() {
    // Before its surface exists a texture hands out no canvas, and a render on another thread
    // must still get the lock.
    CanvasTexture texture = new CanvasTexture();
    assertNull(texture.lockCanvas());
    // The lock stays free when no canvas is handed out, so a failed lockCanvas needs no unlock.
    assertFalse(texture.canvasLock.isLocked());
  }
}
