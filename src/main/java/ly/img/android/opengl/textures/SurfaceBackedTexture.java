/*
 * Wraps an external texture whose content comes from a SurfaceTexture and a Surface that writers
 * such as CanvasTexture draw into. initTexture creates both and applies the stored size. Writers
 * set frameAvailable, and updateTexture, run at every bind, latches the newest frame and calls
 * notifyTextureChanged. With a mipmap filter, a frame-buffer texture holds a copy made by
 * updateFrameBuffer and is bound instead of the external texture. Sizes are clamped to the maximum
 * texture size.
 */
package ly.img.android.opengl.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link SurfaceBackedTexture} is an updatable GlTexture.
 */
public class SurfaceBackedTexture extends GlTexture implements TextureUpdatable {
   @Nullable
   public Surface surface;
   @Nullable
   public SurfaceTexture surfaceTexture;
   @Nullable
   public GlFrameBufferTexture frameBuffer;
   /**
    * Set by writers when new content is posted. It is consumed by updateTexture's compare-and-set,
    * so each posted frame is latched at most once.
    */
   @NotNull
   public volatile AtomicBoolean frameAvailable = new AtomicBoolean(false);
   /**
    * Width and height start at 1 and are given to the SurfaceTexture as its default buffer size in
    * initTexture.
    */
   public int width = 1;
   public int height = 1;

   public SurfaceBackedTexture() {
      // GL_TEXTURE_EXTERNAL_OES
      super(36197);
   }

   @Override
   public final boolean updateTexture() {
      // The flag is cleared before the update runs. A false result comes only from updateTexImage
      // throwing IllegalStateException; with no pending frame or no SurfaceTexture the method
      // returns true.
      if (frameAvailable.compareAndSet(true, false)) {
         SurfaceTexture texture = this.surfaceTexture;
         if (texture != null) {
            Unit result;
            if (texture != null) {
               try {
                  texture.updateTexImage();
                  result = Unit.INSTANCE;
               } catch (IllegalStateException e) {
                  return false;
               }
            } else {
               result = null;
            }

            if (result == null) {
               return false;
            }

            notifyTextureChanged();
         }
      }

      return true;
   }

   @Override
   public final void bindTexture(int index, int glHandle) {
      // Pending frames are latched first. If a frame buffer exists, its mipmapped copy is bound;
      // otherwise the external texture itself is bound.
      updateTexture();
      Unit result = null;
      GlFrameBufferTexture buffer = this.frameBuffer;
      if (buffer != null) {
         buffer.bindTexture(index, glHandle);
         result = Unit.INSTANCE;
      }

      if (result == null) {
         super.bindTexture(index, glHandle);
      }
   }

   @Override
   public final int getHeight() {
      return this.height;
   }

   @Override
   public final int getWidth() {
      return this.width;
   }

   @Override
   public final boolean isExternalTexture() {
      // The texture counts as external only while no frame-buffer copy is in use.
      return this.frameBuffer == null;
   }

   @Override
   public void initTexture(int textureTarget) {
      setFilterMode(minFilter, magFilter, wrapS, wrapT);
      if (this.surfaceTexture == null) {
         this.surfaceTexture = new SurfaceTexture(textureTarget);
      }

      // setBufferSize skips equal sizes, so width and height are zeroed first to force the new
      // SurfaceTexture to get the stored size. Example: 1×1 becomes 0×0, then setBufferSize(1, 1)
      // differs and calls setDefaultBufferSize(1, 1).
      int oldWidth = this.width;
      int oldHeight = this.height;
      width = 0;
      this.height = 0;
      this.setBufferSize(oldWidth, oldHeight);
      if (this.surface == null) {
         this.surface = new Surface((SurfaceTexture) this.surfaceTexture);
      }

   }

   @Override
   public final void setFilterMode(int min, int mag, int wrapS, int wrapT) {
      // External textures have no mipmaps, so the base filter is used for them.
      int baseFilter;
      // The second switch treats 9984 to 9987 as mipmap modes; they are mapped to 9728 or 9729 for
      // the external texture.
      switch (min) {
         case 9984:
         case 9986:
            baseFilter = 9728;
            break;
         case 9985:
         case 9987:
            baseFilter = 9729;
            break;
         default:
            baseFilter = min;
      }

      super.setFilterMode(baseFilter, mag, wrapS, wrapT);

      boolean useMipmap;
      switch (min) {
         case 9728:
         case 9729:
            useMipmap = false;
            break;
         case 9984:
         case 9985:
         case 9986:
         case 9987:
            useMipmap = true;
            break;
         default:
            io.sentry.android.core.SentryLogcatAdapter.e("GLT", "Error: filterMode is unknown MipMap is not created and texture is maybe black.");
            useMipmap = false;
      }

      GlFrameBufferTexture buffer;
      // Without mipmaps, the frame buffer is dropped, so binding falls back to the external
      // texture. With mipmaps, an existing buffer is reused or a 1×1 one is created, and it
      // receives the full min filter.
      if (!useMipmap) {
         buffer = null;
      } else {
         buffer = this.frameBuffer;
         if (buffer == null) {
            buffer = new GlFrameBufferTexture(1, 1);
         }

         buffer.setFilterMode(min, mag, wrapS, wrapT);
      }

      this.frameBuffer = buffer;
   }

   @Override
   public final void updateFrameBuffer() {
      GlFrameBufferTexture buffer = this.frameBuffer;
      if (buffer != null) {
         // Copies the external texture's current content into the frame buffer, if one is in use.
         GlFrameBufferTexture.copyTexture(buffer, this);
      }

   }

   public final void setBufferSize(int width, int height) {
      // Both sides are clamped to the maximum texture size. The SurfaceTexture is resized only
      // when the clamped size differs from the stored one.
      width = Math.min(width, GlTexture.Companion.getMaxTextureSize());
      height = Math.min(height, GlTexture.Companion.getMaxTextureSize());
      if (this.width != width || this.height != height) {
         if (this.surfaceTexture != null) {
            ((SurfaceTexture) this.surfaceTexture).setDefaultBufferSize(width, height);
         }

         this.width = width;
         this.height = height;
      }
   }

   @Override
   public void onRelease() {
      super.onRelease();
      // The field is cleared before release, so no later call sees a released Surface.
      surfaceTexture = null;
      Surface oldSurface = surface;
      this.surface = null;
      if (oldSurface != null) {
         oldSurface.release();
      }

   }
}
