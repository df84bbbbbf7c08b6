/*
 * Provides a surface for a camera SurfaceRequest, a predicate on capture results, and a
 * window-insets listener that resizes a view and recolours its background when the value read from
 * index 8 changes between zero and nonzero. The insets path keeps its visibility state in the
 * static z.g, so every view using this listener shares one flag.
 */
package androidx.camera.camera2.internal

import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.TotalCaptureResult
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.SurfaceRequest
import androidx.core.view.C0
import com.reactnativenavigation.utils.z

public class SurfaceAndInsetsHandler : m0.f.a, androidx.camera.core.m0.c, androidx.core.view.z {
    public override fun a(request: SurfaceRequest) {
        // The texture name 0 is only a placeholder; the detach below unbinds the texture from any
        // GL context so the consumer can attach its own later.
        val surfaceTexture = SurfaceTexture(0)
        // Sizes the buffer to the resolution in the request so frames are not scaled.
        surfaceTexture.setDefaultBufferSize(request.b.width, request.b.height)
        surfaceTexture.detachFromGLContext()
        val surface = Surface(surfaceTexture)
        // The surface, an executor, and a result callback built from the surface and texture are
        // handed to the request.
        request.b(
            surface,
            androidx.camera.core.impl.utils.executor.c.a(),
            androidx.camera.core.internal.d(surface, surfaceTexture),
        )
    }

    public override fun b(totalCaptureResult: TotalCaptureResult): Boolean =
        m0.b(totalCaptureResult, false)

    public override fun c(
        view: View,
        insets: C0,
    ): C0 {
        val typeInsets = insets.a_5
        val alignToEdge = typeInsets.g(2).d
        val keyboardHeight = typeInsets.g(8).d
        // Keeps the old value so the colour is reset only when the flag flips; e.g. going from 0
        // to 300 flips it to true, while 300 to 280 does nothing.
        val wasKeyboardVisible = z.g
        z.g = keyboardHeight > 0
        val isKeyboardVisible = z.g

        if (isKeyboardVisible != wasKeyboardVisible) {
            // Colour fallback order is z.h, then the view's own solid colour if its background is
            // a ColorDrawable, then z.a().
            val color = z.h ?: run {
                val background: Drawable? = view.background
                (background as? ColorDrawable)?.color ?: z.a()
            }
            view.setBackgroundColor(color)
        }
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams

        // Layout params are reassigned only when the height actually changes, which avoids a
        // layout request on every insets dispatch.
        if (layoutParams.height != alignToEdge) {
            layoutParams.height = alignToEdge
            view.layoutParams = layoutParams
        }
        // The insets are returned unchanged, so they are not consumed.
        return insets
    }
}
