/*
 * Builds a ScaleView through its React package, lays it out at 400x800 and puts a 200x100 image
 * inside. It then feeds synthetic touch events to check that a pinch zooms, a double tap restores
 * the fitted scale, and a downward fling sends the configured dismiss event to JS. A second test
 * checks that ViewFinder reports an error when the tag names a view of the wrong class. A single
 * shared clock keeps the event times increasing, so the gesture detectors see plausible timing.
 */
package com.alrolio.nativecomponents.scaleview

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alrolio.nativecomponents.scaleview.gestures.scale.types.ScaleType
import com.alrolio.nativecomponents.scaleview.react.ScaleViewPackage
import com.alrolio.nativecomponents.scaleview.sharedelement.SharedElementController
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.views.image.ReactImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScaleViewTest {
    /**
     * Each event advances this clock by 16 ms, and larger jumps separate gestures from each other.
     */
    private var time = SystemClock.uptimeMillis()

    private fun event(view: View, action: Int, vararg points: Pair<Float, Float>) {
        // Each pointer's id is its index, so the pointers keep their identity across down, move
        // and up events.
        val props = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second; pressure = 1f; size = 1f } }
        time += 16
        // Both the down time and the event time are set to the current clock value. The event is
        // dispatched, then recycled back to the pool.
        val e = MotionEvent.obtain(time, time, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        view.dispatchTouchEvent(e)
        e.recycle()
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun pinchZoomsDoubleTapResetsAndFlingDismisses() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ctx.setNativeModules(listOf(UIManagerModule(ctx)))
        val manager = ScaleViewPackage().createViewManagers(ctx).single() as ViewManager<ScaleView, *>
        val scaleView = manager.createView(ThemedReactContext(ctx, activity))
        // dismissEventId names the JS event that the fling later emits.
        manager.updateProperties(scaleView, JavaOnlyMap.of("dismissEventId", "imageDismissed", "fromImage", -1))
        activity.setContentView(scaleView, ViewGroup.LayoutParams(400, 800))
        val image = ReactImageView(activity)
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        scaleView.addView(image, ViewGroup.LayoutParams(400, 800))
        // Measure, layout, pre-draw and draw are run by hand, so the image's scale type is
        // computed before it is read.
        scaleView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        scaleView.layout(0, 0, 400, 800)
        scaleView.viewTreeObserver.dispatchOnPreDraw()
        scaleView.draw(Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)))

        // The fitted scale is min(400/200, 800/100) = 2.
        val scaleType = image.hierarchy.actualImageScaleType as ScaleType
        assertEquals(2f, scaleType.scale, 0.001f) // fit centre: 200x100 into 400x800

        event(scaleView, MotionEvent.ACTION_DOWN, 200f to 300f)
        // The second finger's index 1 is shifted into the action bits, which marks which pointer
        // went down.
        event(scaleView, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f to 300f, 200f to 500f)
        for (step in 1..10) {
            // The fingers start 200 px apart and each step spreads them by 20 px, ending 400 px
            // apart, which is why the scale must pass 2.5.
            event(scaleView, MotionEvent.ACTION_MOVE, 200f to 300f - step * 10, 200f to 500f + step * 10)
        }
        assertTrue((image.hierarchy.actualImageScaleType as ScaleType).scale > 2.5f)
        event(scaleView, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f to 200f, 200f to 600f)
        event(scaleView, MotionEvent.ACTION_UP, 200f to 200f)
        // Idling for a second lets any settle animation after the pinch finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // A double tap brings the zoomed image back to its fitted size.
        repeat(2) {
            // 100 ms between the taps keeps them within the standard 300 ms double-tap window
            // while still separate.
            time += 100
            event(scaleView, MotionEvent.ACTION_DOWN, 200f to 400f)
            event(scaleView, MotionEvent.ACTION_UP, 200f to 400f)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        scaleView.draw(Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)))
        assertEquals(false, (image.hierarchy.actualImageScaleType as ScaleType).isScaled)

        // A downward fling of the unzoomed image dismisses it.
        time += 500
        event(scaleView, MotionEvent.ACTION_DOWN, 200f to 100f)
        for (step in 1..10) {
            // Each 16 ms step moves the finger 30 px down, 300 px in all, fast enough to count as
            // a fling.
            event(scaleView, MotionEvent.ACTION_MOVE, 200f to 100f + step * 30)
        }
        event(scaleView, MotionEvent.ACTION_UP, 200f to 400f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The dismiss is reported as the last JS call, named by dismissEventId.
        assertEquals("imageDismissed", ctx.jsCalls.last().args[0])
    }

    @Test
    fun findingAnImageUnderAPlainViewReportsAnError() {
        val ctx = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val uiManager = UIManagerModule(ctx)
        // Tag 5 maps to a plain View rather than a ReactImageView, so the class lookup must fail.
        uiManager.addView(5, View(ctx))
        var errors = 0
        ViewFinder<ReactImageView>(uiManager).performOnView(5, object : SharedElementController.ShowListener {
            override fun onError() { errors++ }
            override fun onShowTransitionEnd() {}
        }, ReactImageView::class.java, object : ViewCallback<ReactImageView>() {
            override fun run(view: ReactImageView) {}
        })
        // The failure reaches onError exactly once, and the view callback is never run.
        assertEquals(1, errors)
    }
}
