/*
 * Holds three values whose meaning depends on which interface is used. As an icon callback, it
 * tints the received drawable, wraps it and sets it as a ButtonBar's navigation icon with a click
 * listener. As a future resolver, it creates a capture callback holding the completer, adds it to
 * a list and registers it with camera info.
 */
package androidx.camera.view

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.reactnativenavigation.views.stack.topbar.titlebar.ButtonBar
import java.util.ArrayList

class d(
    instance: Any?, callback: Any?, arg: Any?
) : com.reactnativenavigation.utils.h<Any?>, CallbackToFutureAdapter.Resolver<Any?> {
    @JvmField
    val a: Any? = instance

    @JvmField
    val b: Any? = callback

    @JvmField
    val c_3: Any? = arg

    override fun a(icon: Any?) {
        val iconDrawable: Drawable = icon as Drawable
        val controller = a as com.reactnativenavigation.viewcontrollers.stack.topbar.button.i
        val color = controller.d()
        // Without a color, the drawable keeps its own colors. With one, SRC_IN paints that color
        // while keeping the drawable's alpha.
        if (color != null) {
            iconDrawable.colorFilter = PorterDuffColorFilter(
                color.toInt(), PorterDuff.Mode.SRC_IN
            )
        }
        val navigationIcon = controller.b(iconDrawable)
        val clickListener = com.reactnativenavigation.viewcontrollers.stack.topbar.button.d(
            c_3 as com.reactnativenavigation.viewcontrollers.stack.topbar.button.a,
            controller
        )
        val buttonBar = b as ButtonBar
        buttonBar.setNavigationOnClickListener(clickListener)
        buttonBar.setNavigationIcon(null)
        buttonBar.setNavigationIcon(navigationIcon)
        val options = controller.b
        if (options.o.d()) {
            // post queues j to run later on the bar's thread rather than during this call.
            buttonBar.post(j(1, buttonBar, controller))
        }
        // The content description is set only when options.c reports a value.
        if (options.c.d()) {
            buttonBar.setNavigationContentDescription(
                options.c.b()
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        val cameraInfo = b as androidx.camera.core.r
        val captureCallback = f(completer, cameraInfo)
        (c_3 as ArrayList<Any?>).add(captureCallback)
        (cameraInfo as androidx.camera.core.impl.B).n(
            androidx.camera.core.impl.utils.executor.c.a(),
            captureCallback
        )
        // The returned string serves as the future's debug label.
        return "waitForCaptureResult"
    }
}
