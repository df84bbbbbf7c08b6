package ly.img.android.opengl.textures;

import android.graphics.Canvas;
import android.view.Surface;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link CanvasTexture} can be updated by a {@link Canvas}. Provide Access to {@link Canvas}.
 */
public final class CanvasTexture extends SurfaceBackedTexture {
   @Nullable
   public Canvas canvas;
   @NotNull
   public final ReentrantLock canvasLock = new ReentrantLock(true);

   public CanvasTexture() {
      this(0);
   }

   public CanvasTexture(int i) {
   }

   @Nullable
   public final Canvas lockCanvas() {
      // The lock stays held after a successful return and is freed only by unlockCanvas; each call
      // needs a matching unlock.
      canvasLock.lock();
      try {
         Surface surface = this.surface;
         Canvas lockedCanvas;
         if (surface != null) {
            lockedCanvas = surface.lockCanvas(null);
         } else {
            lockedCanvas = null;
         }
         this.canvas = lockedCanvas;
         if (lockedCanvas == null) {
            canvasLock.unlock();
         }
         return lockedCanvas;
      } catch (Exception e) {
         // The lock is released on this path, since canvas stays unset and unlockCanvas would skip it.
         canvasLock.unlock();
         return null;
      }
   }

   public final void unlockCanvas() {
      Canvas lockedCanvas = this.canvas;
      // Unlock runs only if a canvas was obtained, so calling it without a locked canvas does
      // nothing.
      if (lockedCanvas != null) {
         Surface surface = this.surface;
         if (surface != null) {
            surface.unlockCanvasAndPost(lockedCanvas);
         }

         this.canvas = null;
         canvasLock.unlock();
         // Marks a new frame so the next updateTexture latches it.
         frameAvailable.set(true);
         this.contentVersion += 1L;
         this.contentChanged.set(true);
      }
   }
}
