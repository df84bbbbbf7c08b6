/*
 * GLSurfaceView base that registers itself as its own SurfaceHolder callback, tracks whether the
 * surface exists in an atomic flag and requests a redraw whenever the surface is created.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder

import java.util.concurrent.atomic.AtomicBoolean

import ly.img.android.opengl.egl.GLSurfaceView

/**
 * SurfaceView base class that handles the creation and activation part of the view.
 *
 */
abstract class ImgLyUISurfaceView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : GLSurfaceView(context, attrs, 0), SurfaceHolder.Callback {

    private val surfaceDestroyed = AtomicBoolean(false)
    var willDrawUi = true

    init {
        // Density is taken from the display metrics once, at construction.
        uiDensity = resources.displayMetrics.density
        setWillNotDraw(false)
        holder.addCallback(this)
    }


    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceDestroyed.set(false)
        requestRedraw(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceDestroyed.set(true)
    }


    /**
     * Request the OpenGL GL-Thread to redraw UI
     */
    @SuppressLint("WrongThread")
    fun invalidateUi() {
        super.requestRedraw(false)
        // The overlay event is dispatched only when willDrawUi is true, while the redraw request
        // above always runs.
        if (willDrawUi) {
            showState.dispatchEvent("EditorShowState.UI_OVERLAY_INVALID", false)
        }
    }

}
