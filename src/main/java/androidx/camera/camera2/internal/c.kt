/*
 * Zoom control that reads the allowed zoom ratio range and whether the zoom settings override is
 * available from the camera characteristics, writes the current ratio into each capture request,
 * and completes the pending future once a capture result echoes the requested ratio. e sets a new
 * target and cancels any older pending future, f resets the ratio to 1.0 and cancels, and a is fed
 * capture results to find the match.
 */
package androidx.camera.camera2.internal

import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.os.Build
import android.util.Range
import androidx.annotation.NonNull
import androidx.camera.camera2.internal.compat.s
import androidx.camera.core.CameraControl
import androidx.camera.core.impl.Config
import androidx.concurrent.futures.CallbackToFutureAdapter

class c(
    @param:NonNull @JvmField val a: androidx.camera.camera2.internal.compat.u,
) : F2.b {
    /**
     * The completer waiting for the ratio from e() to appear in a result; at most one is held, and
     * it is set to null once completed or cancelled.
     */
    @JvmField
    var d: CallbackToFutureAdapter.a<Void>? = null
    @JvmField
    val b: Range<Float>
    /**
     * c is the ratio written into requests, while e is the target the pending completer waits for;
     * e() sets both, but f() resets only c.
     */
    @JvmField
    var c = 1.0f
    @JvmField
    var e = 1.0f
    @JvmField
    var f = false

    init {
        b =
            a.a<Range<Float>>(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)

        // The default value initialized should be false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Checks if SettingsOverride is available and sets the flag.
            val characteristics: s = a.b
            val overrides = characteristics.a.get(
                CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES
            ) as IntArray?
            f = overrides != null && overrides.contains(
                CaptureRequest.CONTROL_SETTINGS_OVERRIDE_ZOOM
            )
        }
    }

    override fun a(@NonNull result: TotalCaptureResult) {
        if (d != null) {
            val request = result.request
            val ratio =
                if (request == null) null else request.get(CaptureRequest.CONTROL_ZOOM_RATIO) as Float?
            if (ratio != null && e == ratio.toFloat()) {
                d!!.b(null)
                d = null
            }
        }
    }

    override fun b(@NonNull builder: androidx.camera.camera2.impl.a.a_2) {
        builder.a(
            CaptureRequest.CONTROL_ZOOM_RATIO, c,
            Config.OptionPriority.REQUIRED
        )

        // Applies settingsOverride zoom option.
        if (f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            builder.a(
                CaptureRequest.CONTROL_SETTINGS_OVERRIDE,
                CaptureRequest.CONTROL_SETTINGS_OVERRIDE_ZOOM, Config.OptionPriority.REQUIRED
            )
        }
    }

    override fun c(): Float {
        return b.lower
    }


    override fun d(): Float {
        return b.upper
    }


    override fun e(
        ratio: Float,
        @NonNull completer: CallbackToFutureAdapter.a<Void>
    ) {
        c = ratio
        if (d != null) {
            // An older pending future is failed before being replaced, so a caller of an earlier
            // zoom call sees cancellation rather than no completion.
            d!!.d(
                CameraControl.OperationCanceledException("There is a new zoomRatio being set")
            )
        }
        e = c
        d = completer
    }


    override fun f() {
        c = 1.0f
        if (d != null) {
            d!!.d(CameraControl.OperationCanceledException("Camera is not active."))
            d = null
        }
    }

    @NonNull
    override fun g(): Rect {
        // The !! throws if the characteristics lack an active array size.
        return a.a<Rect>(
            CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
        )!!
    }
}
